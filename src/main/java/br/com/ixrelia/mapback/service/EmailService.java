/*
 * Sends the application's plain-text emails. Each public method fills in a subject and a greeting
 * with the user's name, then hands off to enviar. enviar sets the sender from the
 * mapback.mail.remetente property and delivers through the injected JavaMailSender, with one
 * recipient per message.
 */
package br.com.ixrelia.mapback.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

@Service
public class EmailService {

    @Autowired
    private JavaMailSender mailSender;

    @Value("${mapback.mail.remetente}")
    private String remetente;

    public void sendWelcomeEmail(String email, String nome) {
        enviar(email, "Bem-vindo(a)!",
                "Olá, " + nome + "!\n\nSeu cadastro foi realizado com sucesso.");
    }

    public void sendPaymentConfirmationEmail(String email, String nome) {
        enviar(email, "Pagamento confirmado",
                "Olá, " + nome + "!\n\nSeu pagamento foi confirmado.");
    }

    /**
     * The reset code arrives as a String and is appended to the body unchanged.
     */
    public void sendPasswordResetEmail(String email, String nome, String resetCode) {
        enviar(email, "Código de recuperação de senha",
                "Olá, " + nome + "!\n\nSeu código para alterar a senha é: " + resetCode);
    }

    private void enviar(String email, String assunto, String texto) {
        SimpleMailMessage mensagem = new SimpleMailMessage();
        mensagem.setFrom(remetente);
        mensagem.setTo(email);
        mensagem.setSubject(assunto);
        mensagem.setText(texto);
        // Spring reports send failures to the caller as MailException, and nothing here catches or
        // retries them.
        mailSender.send(mensagem);
    }
}
