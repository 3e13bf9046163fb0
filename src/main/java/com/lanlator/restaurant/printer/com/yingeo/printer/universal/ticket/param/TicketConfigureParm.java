package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import java.util.List;

/**
 * 小票打印配置：the ids (TypeSaleTicketConfigure / TypeHandOverTicketConfigure, whose ids do not
 * overlap) of the items a ticket prints. An item not in the list is left off.
 */
public class TicketConfigureParm {

    private List<Integer> printItems;

    public boolean isPrint(TypeSaleTicketConfigure type) {
        return type != null && isPrint(type.getId());
    }

    public boolean isPrint(TypeHandOverTicketConfigure type) {
        return type != null && isPrint(type.getId());
    }

    private boolean isPrint(int id) {
        return printItems != null && printItems.contains(id);
    }
}
