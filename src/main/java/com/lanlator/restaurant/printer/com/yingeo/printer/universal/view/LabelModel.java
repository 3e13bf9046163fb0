/*
 * Wraps one LabelAttr per model; makeList returns models for the first seven fields, from product
 * name to retail price, in that order, leaving out the others and the custom field.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.view;

import java.util.ArrayList;
import java.util.List;

public class LabelModel {

    private LabelAttr labelAttr;

    public LabelModel() {
    }

    public LabelModel(LabelAttr attr) {
        this.labelAttr = attr;
    }

    public LabelAttr getLabelAttr() {
        return labelAttr;
    }

    public void setLabelAttr(LabelAttr labelAttr) {
        this.labelAttr = labelAttr;
    }

    /**
     * A new list is built on every call, so a caller may change it without affecting other
     * callers.
     */
    public static List<LabelModel> makeList() {
        LabelAttr[] attrs = new LabelAttr[]{
                LabelAttr.GOOD_NAME,
                LabelAttr.GOOD_CHANDI,
                LabelAttr.GOOD_UNIT,
                LabelAttr.GOOD_SPEC,
                LabelAttr.GOOD_CLASS,
                LabelAttr.GOOD_BAR_CODE,
                LabelAttr.GOOD_SELL_PRICE
        };

        List<LabelModel> list = new ArrayList<>();
        for (LabelAttr attr : attrs) {
            LabelModel model = new LabelModel();
            model.setLabelAttr(attr);
            list.add(model);
        }

        return list;
    }
}
