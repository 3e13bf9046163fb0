/*
 * Holds the values for a member recharge ticket as eight plain strings: settle date, member phone,
 * the recharged, given and stored-value total amounts, pay type, points and balance. Each has one
 * getter and one setter, with no checks or arithmetic.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

public class MemberRechargeTicketParam extends BaseTicketParam {

    private String settleDate;
    private String memberPhone;
    private String rechargeAmount;
    private String giveAmount;
    /**
     * Not computed from rechargeAmount and giveAmount here; the caller supplies the total text
     * directly.
     */
    private String storedValueTatalAmount;
    private String payTpye;
    /**
     * Points are text like the amounts, so no numeric parsing or rounding happens in this class.
     */
    private String memberPoint;
    private String memberBalance;


    public String getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getGiveAmount() {
        return giveAmount;
    }

    public void setGiveAmount(String giveAmount) {
        this.giveAmount = giveAmount;
    }

    public String getStoredValueTatalAmount() {
        return storedValueTatalAmount;
    }

    public void setStoredValueTatalAmount(String storedValueTatalAmount) {
        this.storedValueTatalAmount = storedValueTatalAmount;
    }

    public String getPayTpye() {
        return payTpye;
    }

    public void setPayTpye(String payTpye) {
        this.payTpye = payTpye;
    }

    public void setMemberBalance(String memberBalance) {
        this.memberBalance = memberBalance;
    }

    public String getMemberPoint() {
        return memberPoint;
    }

    public String getMemberBalance() {
        return memberBalance;
    }

    public void setMemberPoint(String memberPoint) {
        this.memberPoint = memberPoint;
    }

    /**
     * Prints six of the eight fields. memberPoint and memberBalance are left out, so values set
     * through their setters never appear in this text, and nothing inherited is included either.
     */
    @Override
    public String toString() {
        return "MemberRechargeTicketParam{" +
                "settleDate='" + settleDate + '\'' +
                ", memberPhone='" + memberPhone + '\'' +
                ", rechargeAmount='" + rechargeAmount + '\'' +
                ", giveAmount='" + giveAmount + '\'' +
                ", storedValueTatalAmount='" + storedValueTatalAmount + '\'' +
                ", payTpye='" + payTpye + '\'' +
                '}';
    }
}
