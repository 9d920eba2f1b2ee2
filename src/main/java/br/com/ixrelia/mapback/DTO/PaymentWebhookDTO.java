/*
 * Holds a payment webhook body, whose nested payment object carries the payment id and its status.
 */
package br.com.ixrelia.mapback.DTO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PaymentWebhookDTO {

    private Payment payment;

    @Getter
    @Setter
    public static class Payment {
        private String id;
        private String status;
    }
}
