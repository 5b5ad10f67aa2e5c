/*
 * Holds a status-timeline result made of an integer error number, an error message and a list of
 * timeline entries. Each entry pairs an integer status with a text label, a description, a time,
 * operator details and two integer payment values.
 */
package com.solsano.mlyx.domain;

import java.util.List;

public class TimeLinerBean {

    /**
     * A primitive int, so it reads 0 until it is set and can never be null.
     */
    private int errorno;
    private String error;
    /**
     * Stays null until setOrder_statusline is called. The getter returns the same list reference
     * rather than a copy.
     */
    private List<OrderStatuslineBean> order_statusline;

    public int getErrorno() {
        return errorno;
    }

    public void setErrorno(int errorno) {
        this.errorno = errorno;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<OrderStatuslineBean> getOrder_statusline() {
        return order_statusline;
    }

    public void setOrder_statusline(List<OrderStatuslineBean> order_statusline) {
        this.order_statusline = order_statusline;
    }

    /**
     * A single timeline entry. Nothing here ties status to status_label, so the two can disagree
     * if they are set separately.
     */
    public static class OrderStatuslineBean {

        /**
         * The int fields status, payment and payment_status default to 0, so an unset value looks
         * the same as an explicit 0.
         */
        private int status;
        private String status_label;
        private String descriptions;
        /**
         * Kept as raw text; no date parsing or ordering is done here, so sorting entries by time
         * needs a conversion first.
         */
        private String happened_at;
        private String operator_name;
        private String operator_phone;
        private int payment;
        private int payment_status;

        public String getDescriptions() {
            return descriptions;
        }

        public void setDescriptions(String descriptions) {
            this.descriptions = descriptions;
        }

        public String getStatus_label() {
            return status_label;
        }

        public void setStatus_label(String status_label) {
            this.status_label = status_label;
        }

        public int getPayment() {
            return payment;
        }

        public void setPayment(int payment) {
            this.payment = payment;
        }

        public int getPayment_status() {
            return payment_status;
        }

        public void setPayment_status(int payment_status) {
            this.payment_status = payment_status;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getHappened_at() {
            return happened_at;
        }

        public void setHappened_at(String happened_at) {
            this.happened_at = happened_at;
        }

        public String getOperator_name() {
            return operator_name;
        }

        public void setOperator_name(String operator_name) {
            this.operator_name = operator_name;
        }

        public String getOperator_phone() {
            return operator_phone;
        }

        public void setOperator_phone(String operator_phone) {
            this.operator_phone = operator_phone;
        }
    }
}
