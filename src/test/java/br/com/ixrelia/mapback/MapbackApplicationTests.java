/*
 * Integration tests that start the full Spring context against an in-memory H2 database and a
 * GreenMail SMTP server. They drive the user, payment and scheduled services, then check results
 * through the repositories and the received mail. Each test starts from empty user and game
 * tables, builds users with novoUsuario, and uses unicoEmailPara to require exactly one message to
 * a given recipient. Together they pin down service behaviour: signup marks payment as paid, only
 * the first player to reach pista7 ends the games, reset codes stop working after repeated wrong
 * tries, and webhook statuses map to local status strings.
 */
package br.com.ixrelia.mapback;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import br.com.ixrelia.mapback.DTO.PaymentWebhookDTO;
import br.com.ixrelia.mapback.model.Jogo;
import br.com.ixrelia.mapback.model.Usuario;
import br.com.ixrelia.mapback.repository.JogoRepository;
import br.com.ixrelia.mapback.repository.UsuarioRepository;
import br.com.ixrelia.mapback.service.PaymentService;
import br.com.ixrelia.mapback.service.ScheduledService;
import br.com.ixrelia.mapback.service.UsuarioService;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeMessage;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.mockito.MockedStatic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * The datasource URL switches to a named in-memory H2 database. The mail port matches the port the
 * GreenMail SMTP test setup listens on, so every message the services send lands in greenMail.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:mapback", "spring.mail.port=3025"})
class MapbackApplicationTests {

    // Registered as a JUnit 5 extension, so the SMTP server runs during the tests. By default it
    // restarts for each test method, which keeps the one-message checks independent.
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    private UsuarioService usuarioService;

    @Autowired
    private PaymentService paymentService;

    @Autowired
    private ScheduledService scheduledService;

    @Autowired
    private UsuarioRepository usuarioRepository;

    @Autowired
    private JogoRepository jogoRepository;

    // Exposes the tasks that scheduling registered, so the last test can check the cron
    // expression.
    @Autowired
    private ScheduledTaskHolder scheduledTaskHolder;

    @BeforeEach
    void limpar() {
        // Both tables are emptied before each test because the Spring context and the in-memory
        // database are shared across tests. Without this, checks such as listarUsuarios().size()
        // being 1 would see rows left by earlier tests.
        usuarioRepository.deleteAll();
        jogoRepository.deleteAll();
    }

    // Saves a user already at pista3 whose payment code is the email with a pay_ prefix, so
    // webhook tests can target the user by that code.
    private Usuario novoUsuario(String email) {
        Usuario usuario = new Usuario();
        usuario.setNome("Ana");
        usuario.setEmail(email);
        usuario.setEtapa("pista3");
        usuario.setCodPagamento("pay_" + email);
        return usuarioRepository.save(usuario);
    }

    // Fails unless exactly one message arrived, its first recipient is the given address and its
    // body names the user; it then returns the body. The cast to String holds because the messages
    // are sent as plain text.
    private String unicoEmailPara(String email) throws Exception {
        MimeMessage[] recebidos = greenMail.getReceivedMessages();
        assertEquals(1, recebidos.length);
        assertEquals(email, recebidos[0].getAllRecipients()[0].toString());
        String texto = (String) recebidos[0].getContent();
        assertTrue(texto.contains("Ana"));
        return texto;
    }

    @Test
    void cadastroSalvaComPagamentoConfirmadoEEnviaBoasVindas() throws Exception {
        Usuario usuario = new Usuario();
        usuario.setNome("Ana");
        usuario.setEmail("ana@teste.com");
        // The user is saved through cadastrarUsuario with no payment fields set, yet the test
        // expects status PAGO and a single welcome message.
        Long id = usuarioService.cadastrarUsuario(usuario).getId();

        assertEquals("PAGO", usuarioRepository.findById(id).get().getStatusPagamento());
        unicoEmailPara("ana@teste.com");
    }

    @Test
    void registrosDeUsuario() {
        Usuario usuario = novoUsuario("ana@teste.com");
        usuario.setEtapa("pista5");
        // salvarUsuario on an already saved user is expected to update etapa from pista3 to pista5
        // rather than add a second row, so the list size stays 1.
        Long id = usuarioService.salvarUsuario(usuario).getId();
        assertEquals(1, usuarioService.listarUsuarios().size());
        assertEquals("pista5", usuarioService.buscarUsuarioPorId(id).get().getEtapa());
        assertTrue(usuarioService.existeUsuario(id));

        usuarioService.deletarUsuario(id);
        assertFalse(usuarioService.existeUsuario(id));
    }

    @Test
    void pista7FinalizaJogosSoParaOPrimeiro() throws Exception {
        // Only one game is saved, so the allMatch below checks that this single game had fimDeJogo
        // set.
        jogoRepository.save(new Jogo());
        Long primeiro = novoUsuario("a@teste.com").getId();
        Long segundo = novoUsuario("b@teste.com").getId();

        // The first user to send pista7 is moved to pistaFinal and all games are ended. A second
        // user sending pista7 keeps pista7, and other steps are stored as sent.
        assertEquals("pistaFinal", usuarioService.atualizarEtapa(primeiro, "pista7").getEtapa());
        assertTrue(jogoRepository.findAll().stream().allMatch(Jogo::isFimDeJogo));
        assertEquals("pista7", usuarioService.atualizarEtapa(segundo, "pista7").getEtapa());
        assertEquals("pista4", usuarioService.atualizarEtapa(segundo, "pista4").getEtapa());
        // An id that matches no user must make atualizarEtapa throw.
        assertThrows(Exception.class, () -> usuarioService.atualizarEtapa(-1L, "pista4"));
    }

    @Test
    void finalizarTodosUsuarios() {
        novoUsuario("a@teste.com");
        novoUsuario("b@teste.com");
        // Two users are saved, so the check proves fim is set on every row, not just one.
        usuarioService.finalizarTodosUsuarios();
        assertTrue(usuarioRepository.findAll().stream().allMatch(Usuario::isFim));
    }

    @Test
    void resetDeSenhaPorCodigoEnviadoPorEmail() throws Exception {
        String email = "ana@teste.com";
        novoUsuario(email);
        // Requesting a reset stores a numeric code on the user and mails it. The test reads the
        // code back from the repository and checks that the body contains it.
        usuarioService.solicitarResetSenha(email);
        int codigo = usuarioRepository.findByEmail(email).getResetCode();
        assertTrue(unicoEmailPara(email).contains(String.valueOf(codigo)));
        // codigo + 1 always differs from the stored code, so five calls are five wrong tries.
        // After them the correct code is refused.
        for (int i = 0; i < 5; i++) {
            usuarioService.alterarSenha(email, codigo + 1, "nova");
        }
        assertFalse(usuarioService.alterarSenha(email, codigo, "nova"));

        // A new request issues a new code and must clear the failed-attempt count, since a single
        // wrong try no longer blocks the right code.
        usuarioService.solicitarResetSenha(email);
        codigo = usuarioRepository.findByEmail(email).getResetCode();
        assertFalse(usuarioService.alterarSenha(email, codigo + 1, "nova"));

        // The accepted password is stored as a BCrypt hash. The code works only once, so reusing
        // it fails, and sending 0 also fails.
        assertTrue(usuarioService.alterarSenha(email, codigo, "nova"));
        assertTrue(new BCryptPasswordEncoder().matches("nova", usuarioRepository.findByEmail(email).getSenha()));
        assertFalse(usuarioService.alterarSenha(email, codigo, "outra"));
        assertFalse(usuarioService.alterarSenha(email, 0, "outra"));

        // An email that matches no user must make solicitarResetSenha throw.
        assertThrows(Exception.class, () -> usuarioService.solicitarResetSenha("ninguem@teste.com"));
    }

    // Builds the nested DTO and calls handlePaymentWebhook directly, without going through HTTP.
    private void webhook(String id, String status) {
        PaymentWebhookDTO.Payment pagamento = new PaymentWebhookDTO.Payment();
        pagamento.setId(id);
        pagamento.setStatus(status);
        PaymentWebhookDTO dto = new PaymentWebhookDTO();
        dto.setPayment(pagamento);
        paymentService.handlePaymentWebhook(dto);
    }

    @Test
    void webhookDePagamento() throws Exception {
        Long id = novoUsuario("ana@teste.com").getId();

        // PENDING maps to PENDENTE. A payment id that matches no user's codPagamento changes
        // nothing and must not throw.
        webhook("pay_ana@teste.com", "PENDING");
        assertEquals("PENDENTE", usuarioRepository.findById(id).get().getStatusPagamento());
        webhook("pay_outro", "RECEIVED");
        assertEquals("PENDENTE", usuarioRepository.findById(id).get().getStatusPagamento());

        // RECEIVED maps to PAGO and sends exactly one confirmation message.
        webhook("pay_ana@teste.com", "RECEIVED");
        assertEquals("PAGO", usuarioRepository.findById(id).get().getStatusPagamento());
        unicoEmailPara("ana@teste.com");
    }

    @Test
    void reinicioAgendadoSoNoMinutoAlvo() {
        Long id = novoUsuario("ana@teste.com").getId();
        LocalDateTime alvo = LocalDateTime.of(2024, 11, 9, 15, 36);
        // LocalDateTime is mocked statically with real methods as the default, so only now(ZoneId)
        // returns the fixed instant. The mock applies to this thread only and ends with the try
        // block.
        try (MockedStatic<LocalDateTime> agora = mockStatic(LocalDateTime.class, CALLS_REAL_METHODS)) {
            // At 30 seconds past the target minute the check must leave etapa at pista3. At 29
            // seconds it must reset etapa to inicio, so the test pins the boundary between 29 and
            // 30 seconds.
            agora.when(() -> LocalDateTime.now(any(ZoneId.class))).thenReturn(alvo.plusSeconds(30));
            scheduledService.checkScheduledTime();
            assertEquals("pista3", usuarioRepository.findById(id).get().getEtapa());

            agora.when(() -> LocalDateTime.now(any(ZoneId.class))).thenReturn(alvo.plusSeconds(29));
            scheduledService.checkScheduledTime();
        }
        assertEquals("inicio", usuarioRepository.findById(id).get().getEtapa());
        // The cron expression 0 * * * * * fires at second zero of every minute, which places each
        // run near the start of the minute being checked.
        assertTrue(scheduledTaskHolder.getScheduledTasks().stream().anyMatch(tarefa ->
                tarefa.getTask() instanceof CronTask cron && cron.getExpression().equals("0 * * * * *")));
    }
}
