/*
 * Hosts movable label elements on a grid-drawn canvas and keeps the list mLabelSubView in step
 * with the child views. On ACTION_DOWN the first child under the finger is selected, raised in Z
 * and reported to the listener. Once editLable has turned on editing, ACTION_MOVE shifts it (and,
 * for a non-printing element, its printing partner) by the pointer delta, clamped to this
 * container. ACTION_UP or ACTION_CANCEL snaps it to the nearest grid line and posts a copy of its
 * position and size into the element. setLabelData replaces all elements; addLabelItem,
 * delete-button clicks and removeViewByAttrValue change one at a time; saveLabel ends editing.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomLabelView extends RelativeLayout {

    private static final String TAG = "CustomLabelView";

    /**
     * Last pointer position; it is overwritten after every applied move, so each moveTargetView
     * call shifts by the step since the previous one, not since the press.
     */
    private int downX;
    private int downY;
    /**
     * Child grabbed by the current gesture; it is cleared on UP or CANCEL, while mCurSelectView
     * outlives the gesture and is what the text and font setters act on.
     */
    private View mClickView = null;
    private LabelSubView mCurSelectView = null;
    /**
     * Zero means no press is active; ACTION_MOVE only drags while this is positive.
     */
    private long mActionDownTime = 0;
    private boolean isCanEdit = false;
    /**
     * Grows by one each time an element is selected or added, so the most recent one is drawn
     * above the others.
     */
    private int mZIndex = 1;
    /**
     * Set only for a ScrollView or NestedScrollView, see setParentScrollView.
     */
    private ViewGroup parentScrollView = null;

    /**
     * Every element here is also a child view, and each removal path removes from both.
     */
    private List<LabelSubView> mLabelSubView = new ArrayList<>();
    private OnItemSelectListener onItemSelectListener;

    //背景网格
    private int backgroundGridValue = 24;
    private Paint mBgPaint =new Paint();
    //标签条子按钮
    private Paint mPaint;

    /**
     * Base text size handed to LabelSubView.make, LabelSubView.convert and
     * LabelSubView.getTextSize.
     */
    private int mSubViewTextSize;

    //条码最大宽度
    private int barcodeMaxWidth;

    public CustomLabelView(Context context) {
        this(context, null);
    }

    public CustomLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBgPaint.setColor(Color.parseColor("#F2F2F2"));
        mBgPaint.setStrokeWidth(1);
        mBgPaint.setStyle(Paint.Style.FILL);

        mPaint = new Paint();
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x;
        int y;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                // Children are tested in child order, so where elements overlap the lowest index
                // wins even if another has a higher Z.
                View touchView = getTouchTarget(downX, downY);
                if (touchView == null) {
                    setViewSelectStatus();
                    // Returning false on the down event means this view gets no further events for
                    // the gesture.
                    return false;
                }
                if (parentScrollView != null) {
                    // Stops the scrolling parent from taking over MOVE events while an element is
                    // dragged; released again on UP or CANCEL.
                    parentScrollView.requestDisallowInterceptTouchEvent(true);
                }

                if (touchView != null && touchView != (Object) this) {
                    mActionDownTime = System.currentTimeMillis();
                    mClickView = touchView;
                    //首先将所有的子view设置为未选中状态
                    setViewSelectStatus();
                    //设置当前选中的View为选中状态
                    mClickView.setSelected(true);
                    if (mClickView instanceof LabelSubView) {
                        mCurSelectView = (LabelSubView) touchView;
                        //删除按钮默认隐藏
                        ((LabelSubView) mClickView).getDeleteView().setVisibility(View.GONE);
                        mClickView.setZ(mZIndex++);

                        if (onItemSelectListener != null) {
                            onItemSelectListener.onItemSelect((LabelSubView) mClickView);
                        }
                    }

                }

                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) ev.getX();
                y = (int) ev.getY();
                if (isCanEdit && mClickView != null && mActionDownTime > 0) {
                    long milis = System.currentTimeMillis() - mActionDownTime;
                    //大于100ms 视为拖动事件
                    if (milis > 100) {
                        moveTargetView(x, y, mClickView);
                        try {
                            // The cast and the attribute lookup sit inside a try, so any exception
                            // here is printed and the drag of mClickView itself goes on.
                            int key = ((LabelSubView) mClickView).getmLabelAttr().getValue();
                            View v = getRelationView(key);
                            //关联的view同步移动
                            if (v != null) {
                                moveTargetView(x, y, v);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Makes the next delta relative to this point, matching the incremental
                        // shift in moveTargetView.
                        downX = x;
                        downY = y;

                    }

                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The snap sets new layout params first; the save is posted, so it reads the
                // element later on the UI thread rather than inside this event.
                if (mClickView instanceof LabelSubView && isCanEdit) {
                    setupItemMoveEndPosition(mClickView);
                    //保存变更数据
                    saveTargetViewData((LabelSubView) mClickView);
                    View v = null;
                    try {
                        int key = ((LabelSubView) mClickView).getmLabelAttr().getValue();
                        v = getRelationView(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (v != null) {
                        // The linked printing element moved along with the dragged one, so its
                        // stored position is refreshed too, though it is not snapped to the grid.
                        saveTargetViewData((LabelSubView)v);
                    }

                }

                // No element was grabbed, so every selection is cleared.
                if (mClickView == null) {
                    setViewSelectStatus();
                }

                //重置
                mClickView = null;
                downX = 0;
                downY = 0;
                mActionDownTime = 0;

                if (parentScrollView != null) {
                    parentScrollView.requestDisallowInterceptTouchEvent(false);
                }

                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
    }

    //绘制背景网格
    private void drawBackground(Canvas canvas) {
        // Draws lines every backgroundGridValue pixels; e.g. width 500 and grid 24 give 500/24 =
        // 20 vertical lines at x = 24 … 480, leaving the last 20 pixels without a line.
        int backGroundGrid = backgroundGridValue;//横向网格


        //背景图长宽
        int backGroundWidth = getMeasuredWidth();
        int backGroundHeight = getMeasuredHeight();

        int x = backGroundWidth / backGroundGrid;//列数
        int y = backGroundHeight / backGroundGrid;//行数
        for (int i = 0; i < x; i++) {
            canvas.drawLine(backGroundGrid * (i + 1),
                    0,
                    backGroundGrid * (i + 1),
                    backGroundHeight,
                    mBgPaint);
        }
        for (int j = 0; j < y; j++) {
            canvas.drawLine(0,
                    backGroundGrid * (j + 1),
                    backGroundWidth,
                    backGroundGrid * (j + 1),
                    mBgPaint);
        }
    }

    //设置子view为未选中状态
    private void setViewSelectStatus() {
        // The listener's onCleanSelected fires only when at least one element exists.
        if (mLabelSubView == null || mLabelSubView.size() == 0) {
            return;
        }

        for (LabelSubView v : mLabelSubView) {
            v.setSelected(false);
            v.getDeleteView().setVisibility(GONE);
        }

        if (onItemSelectListener != null) {
            onItemSelectListener.onCleanSelected();
        }
    }

    private void saveTargetViewData(final LabelSubView targetView) {

        // Runs later on the UI thread and copies the element's left, top, measured size and this
        // container's size into the element's own fields; those stored values are what
        // LabelSubView and SubLabelItem conversions work from.
        targetView.post(new Runnable() {
            @Override
            public void run() {
                int startX = targetView.getLeft();
                int startY = targetView.getTop();
                int width = targetView.getMeasuredWidth();
                int height = targetView.getMeasuredHeight();
                targetView.setStartX(startX);
                targetView.setStartY(startY);
                targetView.setmWidth(width);
                targetView.setmHeight(height);
                targetView.setmParentWidth(CustomLabelView.this.getWidth());
                targetView.setmParentHeight(CustomLabelView.this.getHeight());
            }
        });
    }


    /**
     * 移动view的位置
     *
     * @param x
     * @param y
     * @param view
     */
    private void moveTargetView(int x, int y, View view) {
        int left = view.getLeft();
        int top = view.getTop();

        // E.g. left 30, downX 100, x 110 gives nl 40; the result is then held within [0, container
        // width − view width], and when the view is wider than the container the later clamp wins
        // and nl goes negative.
        int disX = x - downX;
        int disY = y - downY;
        int nl = left + disX;
        int nt = top + disY;

        if (nl < 0) {
            nl = 0;
        }

        if (nt < 0) {
            nt = 0;
        }
        if (nl > (this.getWidth() - view.getWidth())) {
            nl = this.getWidth() - view.getWidth();
        }

        if (nt > (this.getHeight() - view.getHeight())) {
            nt = this.getHeight() - view.getHeight();
        }

        // Position lives only in the margins of fresh WRAP_CONTENT params, so any other layout
        // rules on the view are replaced.
        view.setLayoutParams(makeParams(nl, nt));
    }

    private RelativeLayout.LayoutParams makeParams(int l, int t) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = l;
        params.topMargin = t;
        return params;
    }

    /**
     * onItemSelect reports the element just chosen; onCleanSelected reports that all elements were
     * deselected.
     */
    public interface OnItemSelectListener {

        void onItemSelect(LabelSubView view);

        void onCleanSelected();
    }

    /**
     * 添加条码所需数据元素
     *
     * @param item
     */
    public String addLabelItem(final SubLabelItem item) {
        // Results are user-facing message strings, not exceptions, including for a null item.
        if (item == null) {
            return "添加失败，标签信息为空";
        }
        setViewSelectStatus();
        LabelSubView v = null;
        //看下view是否已经存在，若存在，则提示重复
        int key = item.getmLabelAttrValue();
        // A key already present is not added again: the existing element is selected, reported and
        // a "exists" message returned.
        v = isContainView(key);
        if (v != null) {
            //已存在，选中并给出提示
            View nowView = v;
            nowView.setSelected(true);
            if (onItemSelectListener != null) {
                onItemSelectListener.onItemSelect((LabelSubView) nowView);
            }
            return "标签已存在";
        }

        // The pass with i == 0 hits continue, so each call creates exactly one element, marked for
        // printing.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                continue;
            }
            final LabelSubView subView = LabelSubView.make(getContext(), item.getmLabelAttrValue(), item.getCustomContent(), mSubViewTextSize);
            // Only the barcode element gets the width cap; setBarcodeMaxWidth later applies a new
            // cap to existing barcode elements.
            if (item.getmLabelAttrValue() == LabelAttr.GOOD_BAR_CODE.getValue()) {
                subView.setBarcodeMaxWidth(barcodeMaxWidth);
            }

            subView.setZ(mZIndex++);
            // The element joins the list before it becomes a child, and its delete button is wired
            // at once.
            mLabelSubView.add(subView);
            setSubLabelViewOnDelete(subView);
            addView(subView);

            //定性的处理 收藏和要打印的元素
            if (i == 0) {//收藏数据源标题 =【可编辑】且【不需要打印】
                subView.setNeedPrint(false);
                //标题下的":"
                String str = subView.getLabelTextView().getText().toString();
                subView.getLabelTextView().setText(str + "：");
            } else if (i == 1) {//准备打印的源数据 = 【可编辑】【需要打印】
                subView.setNeedPrint(true);
            }

            // Posted so that positioning, selection, the listener call and the first save happen
            // after the element is attached; it is placed at its own stored start coordinates.
            subView.post(new Runnable() {
                @Override

                public void run() {
                    int left = subView.getStartX();
                    int top = subView.getStartY();
                    subView.setLayoutParams(makeParams(left, top));

                    //设为选中状态
                    subView.setSelected(true);
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(subView);
                    }

                    saveTargetViewData(subView);


                }
            });
            Log.d(TAG, "添加 item.getmLabelAttrValue() = " + item.getmLabelAttrValue());

        }


        return "添加成功";
    }


    /**
     * 是否为自定义标签
     *
     * @param view
     * @return
     */
    public static boolean isCustomLabel(LabelSubView view) {
        // Any type id at or above ITEM_CUSTOM's value (100) counts as custom; e.g. 101 is custom,
        // 15 is not.
        return view.getCustomTextTypeId() >= LabelAttr.ITEM_CUSTOM.getValue();
    }

    /**
     * 根据条码属性标识查找是否已经存在
     */
    private LabelSubView isContainView(int mLabelAttrValue) {

        // Custom elements match on their custom type id, all others on their LabelAttr value; the
        // first match is returned, or null if none.
        if (mLabelSubView == null || mLabelSubView.size() == 0) {
            return null;
        }

        LabelSubView lv = null;
        for (LabelSubView v : mLabelSubView) {
            if (v == null) {
                continue;
            }
            if (isCustomLabel(v)) {//自定义属性
                if (mLabelAttrValue == v.getCustomTextTypeId()) {
                    lv = v;
                    break;
                }
            } else {
                if (v.getmLabelAttr() != null && v.getmLabelAttr().getValue() == mLabelAttrValue) {
                    lv = v;
                    break;
                }
            }
        }
        return lv;
    }

    /**
     * 根据条码属性标识查找与之关联的view
     */
    private LabelSubView getRelationView(int mLabelAttrValue) {

        // A dragged element that prints has no partner (null); otherwise the first printing
        // element with the same LabelAttr value is returned.
        if (mLabelSubView == null || mLabelSubView.size() == 0) {
            return null;
        }

        //当前移动的元素是需要打印的，不查找关联view
        //当前移动的元素都是不需要打印的，这时候找其它的是需要打印的同时移动
        LabelSubView lv = null;
        View v = mClickView;
        boolean isCurrentPriternTag;
        if (mClickView instanceof LabelSubView) {
            isCurrentPriternTag = ((LabelSubView) v).isNeedPrint();
        } else {
            isCurrentPriternTag = false;
        }
        if (isCurrentPriternTag) {
            return null;
        }

        for (LabelSubView lsv : mLabelSubView) {
            if (lsv.getmLabelAttr() != null && lsv.getmLabelAttr().getValue() == mLabelAttrValue) {
                //可以打印的标签属于关联view，直接返回
                if (lsv.isNeedPrint()) {
                    lv = lsv;
                    break;
                }
            }
        }
        return lv;
    }

    /**
     * 填充子条码数据
     */
    public void setLabelData(List<SubLabelItem> subLabelItem) {
        // A null or empty list leaves the current elements untouched instead of clearing them.
        if (subLabelItem != null && subLabelItem.size() != 0){
            for (LabelSubView oldView : mLabelSubView) {
                removeView(oldView);
            }
            mLabelSubView.clear();
            mLabelSubView.addAll(LabelSubView.convert(getContext(),subLabelItem, mSubViewTextSize, barcodeMaxWidth));
            for (LabelSubView subView:mLabelSubView){
                //默认不能编辑
                subView.setCanEdit(false);
                subView.setZ(mZIndex++);
                addView(subView);
                setSubLabelViewOnDelete(subView);
                // Each element is placed at its stored start coordinates as margins.
                subView.setLayoutParams(makeParams(subView.getStartX(), subView.getStartY()));
            }
        }
    }

    private void setSubLabelViewOnDelete(final LabelSubView subView) {
        if (subView == null) {
            return;
        }
        subView.getDeleteView().setVisibility(GONE);
        subView.getDeleteView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subView.getmLabelAttr() != null) {
                    Log.d("" , "setSubLabelViewOnDelete ..." + subView.getmLabelAttr().getMark());
                }
                // Clicks count only in edit mode and for an element still in the list, so a
                // repeated click does nothing.
                if (mLabelSubView.contains(subView) && isCanEdit) {

                    mLabelSubView.remove(subView);
                    removeView(subView);
                    if (mCurSelectView == subView) {
                        mCurSelectView = null;
                    }
                }
            }
        });
    }

    /**
     * 根据mLabelAttrValue key 移除条码
     */
    public boolean removeViewByAttrValue(int key) {
        // Unlike isContainView there is no break, so with duplicate keys the last match is
        // removed, and only that one.
        if (CollectionUtil.isEmpty(mLabelSubView)) {
            return false;
        }
        LabelSubView v = null;

        for (LabelSubView lv : mLabelSubView) {
            if (isCustomLabel(lv)) {
                if (key == lv.getCustomTextTypeId()) {
                    v = lv;
                }
            } else {
                LabelAttr labelAttr = lv.getmLabelAttr();
                if (labelAttr != null &&  labelAttr.getValue() == key) {
                    v = lv;
                }
            }
        }

        if(v == null) {
            return false;
        }else{
            mLabelSubView.remove(v);
            removeView(v);
            return true;
        }
    }

    /**
     * 获取touch的view
     *
     * @param x
     * @param y
     */
    private View getTouchTarget(int x, int y) {
        View targetView = null;
        View childeView;

        Log.d("CustomLabelView", "getTouchTarget...getChildCount() = " + getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            childeView = getChildAt(i);
            boolean isContain = isTouchPointInView(childeView, x, y);
            if (isContain) {
                targetView = childeView;
                break;
            }

        }
        return targetView;
    }

    /**
     * 判断touch点是否在view中
     *
     * @param view
     * @param x
     * @param y
     * @return
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        // Both edges count as inside, using measured sizes; a point on the border shared by two
        // elements hits the one earlier in child order.
        if (view == null) {
            return false;
        }
        int left = view.getLeft();
        int top = view.getTop();
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * 保存并退出编辑
     */
    public boolean saveLabel() {
        // Editing is switched off even with no elements, but then false is returned and no
        // backgrounds are touched.
        boolean allSave = false;
        isCanEdit = false;
        if (mLabelSubView != null && mLabelSubView.size() != 0) {
            //保存后都设置为不可编辑状态
            for (LabelSubView v : mLabelSubView) {
                v.setCanEdit(false);
            }
            //设置为未选中状态
            setViewSelectStatus();

            //控制背景色变更
            for (LabelSubView v : mLabelSubView) {
                // Every element's content background is reset to white after leaving edit mode.
                v.getmContentView().setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            allSave = true;
        }

        return allSave;

    }

    /**
     * 设置所有子条码能够编辑
     */
    public void editLable() {

        // The container flag gates dragging and deletion; each element also gets its own edit
        // flag.
        isCanEdit = true;
        if (mLabelSubView != null && mLabelSubView.size() != 0) {
            for (LabelSubView v : mLabelSubView) {
                v.setCanEdit(true);
            }
        }
    }

    public List<SubLabelItem> getLabelData() {
        return SubLabelItem.convert(mLabelSubView);
    }

    public boolean isCurSelectViewCanEditTextStr() {
        Log.d("", "文本是否可编辑 mCurSelectView = " + mCurSelectView);
        if (mCurSelectView != null) {
            // Text counts as editable only for an element that prints.
            return mCurSelectView.isNeedPrint();
        }
        return false;
    }

    public String getCurSelectViewText() {
        if (mCurSelectView != null) {
            return mCurSelectView.getmLabelText();
        }
        return null;
    }

    public void setCurSelectViewText(String text) {
        if (mCurSelectView != null) {
            // Both the stored text and the displayed text are updated so they stay in agreement.
            mCurSelectView.setmLabelText(text);
            mCurSelectView.getLabelTextView().setText(text);
        }
    }

    public void setCurSelectViewTextFontSize(int value) {
        if (mCurSelectView == null) {
            return;
        }
        mCurSelectView.setmFontSize(value);
        // The size in sp is the base size from LabelSubView.getTextSize multiplied by value; e.g.
        // a base of 10 and value 2 give 20 sp.
        mCurSelectView.getLabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, (LabelSubView.getTextSize(this.getContext(), mSubViewTextSize) * value));
    }

    /**
     * 设置外层滚动ScrollView，若容器是滚动view,则拖动item时不能滚动整个页面
     *
     * @param viewGroup
     */
    public void setParentScrollView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            // Any other ViewGroup is ignored and the previous parent, if any, is kept.
            if (viewGroup instanceof ScrollView || viewGroup instanceof NestedScrollView) {
                parentScrollView = viewGroup;
            }
        }
    }

    public void setSubViewTextSize(int size) {
        this.mSubViewTextSize = size;
        Log.d(TAG, "mSubViewTextSize = " +  this. mSubViewTextSize);
    }

    /**
     * 计算移动后的Item坐标位置
     *
     * @param view
     */
    private void setupItemMoveEndPosition(View view) {
        if (view == null) {
            return;
        }
        int left = view.getLeft();
        int top = view.getTop();
        int gap = backgroundGridValue;
        // Rounds to the nearest multiple of the grid, halves going up; with grid 24, left 35 has
        // phase 11 < 12 and becomes 24, while left 36 has phase 12 and becomes 48.
        int phase = left % gap;
        //一格的一半，四舍五入
        if (phase >= (gap / 2)) {
            left = left + (gap - phase);
        } else {
            left = left - (phase);

        }


        phase = top % gap;
        //一格的一半，四舍五入
        if (phase >= (gap / 2)) {
            top = top + (gap - phase);
        } else {
            top = top - (phase);
        }


        view.setLayoutParams(makeParams(left, top));
    }

    /**
     * 自定义条码项点击事件
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    public void setBarcodeMaxWidth(int barcodeMaxWidth) {
        // Stored for barcode elements created later, and pushed to existing ones below.
        this.barcodeMaxWidth = barcodeMaxWidth;

        //改变宽度
        for (LabelSubView view:mLabelSubView){
            if (view.getmLabelAttr() != null && view.getmLabelAttr().getValue() == LabelAttr.GOOD_BAR_CODE.getValue()){
                view.setBarcodeMaxWidth(barcodeMaxWidth);
            }
        }
    }

    /**
     *
     * @param mLabelAttrValue 自定义属性的识别号
     * @param content
     */
    public void editSubLabelItem(int mLabelAttrValue, String content) {
        Log.d(TAG, "编辑子标签文本内容... mLabelAttrValue = " + mLabelAttrValue + "  content = " + content);
        for (LabelSubView subView : mLabelSubView) {
            // Only elements whose LabelAttr is ITEM_CUSTOM are considered; the first whose custom
            // type id matches gets the content.
            if (subView.getmLabelAttr() == null || subView.getmLabelAttr().getValue() != LabelAttr.ITEM_CUSTOM.getValue()) {
                continue;
            }
            if (mLabelAttrValue == subView.getCustomTextTypeId()) {
                Log.d(TAG, "编辑子标签文本内容... subView.getmLabelAttr().getValue() = " + subView.getmLabelAttr().getValue());
                Log.d(TAG, "编辑子标签文本内容... subView.getCustomTextTypeId() = " + subView.getCustomTextTypeId());
                Log.d(TAG, "编辑子标签文本内容... subView.getLabelTextView().getText() = " + subView.getLabelTextView().getText());
                // The text is written in three places (stored text, custom content, displayed
                // text) so every reader sees the same value.
                subView.setmLabelText(content); //控件中记录的值
                subView.setCustomTextContent(content);
                subView.getLabelTextView().setText(content);

                break;
            }
        }
    }

}
