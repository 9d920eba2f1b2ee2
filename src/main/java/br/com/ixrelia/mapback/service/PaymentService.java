/*
 * Applies a payment webhook to the user whose stored payment code matches the webhook's payment
 * id. A RECEIVED status marks the user PAGO and sends a confirmation email. Any other status sets
 * PENDENTE, even on a user already marked PAGO. Unknown payment ids are only printed, so the
 * caller sees no error.
 */
package br.com.ixrelia.mapback.service;

import br.com.ixrelia.mapback.DTO.PaymentWebhookDTO;
import br.com.ixrelia.mapback.model.Usuario;
import br.com.ixrelia.mapback.repository.UsuarioRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PaymentService {

    @Autowired
    private UsuarioRepository usuarioRepository;

    @Autowired
    private EmailService emailService;

    public void handlePaymentWebhook(PaymentWebhookDTO webhookDTO) {
        String paymentId = webhookDTO.getPayment().getId();
        String paymentStatus = webhookDTO.getPayment().getStatus();

        Optional<Usuario> optionalUsuario = usuarioRepository.findByCodPagamento(paymentId);

        if (optionalUsuario.isPresent()) {
            Usuario usuario = optionalUsuario.get();

            // The email is sent before the save, so an exception from it leaves the new status
            // unsaved.
            if ("RECEIVED".equals(paymentStatus)) {
                usuario.setStatusPagamento("PAGO");
                emailService.sendPaymentConfirmationEmail(usuario.getEmail(), usuario.getNome());
            } else {
                usuario.setStatusPagamento("PENDENTE");
            }

            usuarioRepository.save(usuario);
        } else {
            System.out.println("User not found with payment ID: " + paymentId);
        }
    }

}
