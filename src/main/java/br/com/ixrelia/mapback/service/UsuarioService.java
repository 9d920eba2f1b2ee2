/*
 * Manages users through plain repository CRUD, registration, moves between game stages, flags that
 * finish all users or games, and password reset by an emailed six-digit code. The reset flow needs
 * solicitarResetSenha first, which stores the code and zeroes the attempt counter. alterarSenha
 * then checks the code, clears it on success, and also clears it after five wrong tries.
 */
package br.com.ixrelia.mapback.service;

import br.com.ixrelia.mapback.model.Jogo;
import br.com.ixrelia.mapback.model.Usuario;
import br.com.ixrelia.mapback.repository.JogoRepository;
import br.com.ixrelia.mapback.repository.UsuarioRepository;

import java.security.SecureRandom;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class UsuarioService {

    @Autowired
    private UsuarioRepository usuarioRepository;

    @Autowired
    private JogoRepository jogoRepository;

    @Autowired
    private AsaasIntegrationService asaasIntegrationService;

    @Autowired
    private EmailService emailService;

    public List<Usuario> listarUsuarios() {
        return usuarioRepository.findAll();
    }

    public Optional<Usuario> buscarUsuarioPorId(Long id) {
        return usuarioRepository.findById(id);
    }

    public Usuario salvarUsuario(Usuario usuario) {
        return usuarioRepository.save(usuario);
    }

    public void deletarUsuario(Long id) {
        usuarioRepository.deleteById(id);
    }

    public boolean existeUsuario(Long id) {
        return usuarioRepository.existsById(id);
    }

    /**
     * Registration takes two writes, and the status is forced to PAGO whatever value the incoming
     * object carried.
     */
    public Usuario cadastrarUsuario(Usuario usuario) throws Exception {
        // Primeiro, salva o usuário no banco de dados
        Usuario savedUser = usuarioRepository.save(usuario);
    
        // Marca o pagamento como confirmado automaticamente
        savedUser.setStatusPagamento("PAGO");
        savedUser = usuarioRepository.save(savedUser); 
    
        // Envia e-mail de boas-vindas
        emailService.sendWelcomeEmail(savedUser.getEmail(), savedUser.getNome());
    
        return savedUser;
    }

    /**
     * Throws when the id is unknown. Reaching pista7 is special: the first user to do so while
     * nobody holds pistaFinal is moved to pistaFinal instead, and every Jogo is flagged finished.
     * For example, once one user holds pistaFinal, the next user asking for pista7 simply gets
     * pista7.
     */
    public Usuario atualizarEtapa(Long id, String novaEtapa) throws Exception {
        Optional<Usuario> usuarioOptional = usuarioRepository.findById(id);
        if (usuarioOptional.isPresent()) {
            Usuario usuario = usuarioOptional.get();
            if ("pista7".equals(novaEtapa)) {
                boolean existeUsuarioNaPistaFinal = usuarioRepository.existsByEtapa("pistaFinal");
                if (!existeUsuarioNaPistaFinal) {
                    usuario.setEtapa("pistaFinal");
                    // The games are saved here, before the user's new etapa is saved below.
                    finalizarTodosJogos();
                } else {
                    usuario.setEtapa(novaEtapa);
                }
            } else {
                usuario.setEtapa(novaEtapa);
            }

            return usuarioRepository.save(usuario);
        } else {
            throw new Exception("Usuário não encontrado");
        }
    }

    /**
     * Saves users one by one, so a failure midway leaves the earlier users already flagged.
     */
    public void finalizarTodosUsuarios() {
        List<Usuario> usuarios = usuarioRepository.findAll();
        for (Usuario usuario : usuarios) {
            usuario.setFim(true);
            usuarioRepository.save(usuario);
        }
    }

    public void finalizarTodosJogos() {
        List<Jogo> jogos = jogoRepository.findAll();
        for (Jogo jogo : jogos) {
            jogo.setFimDeJogo(true);
            jogoRepository.save(jogo);
        }
    }

 // Método para solicitar o código de recuperação de senha
    public void solicitarResetSenha(String email) throws Exception {
        // A new request replaces any previous code and resets the wrong-attempt counter, so the
        // five-try limit starts over.
        Usuario usuario = usuarioRepository.findByEmail(email);
        if (usuario != null) {
            String resetCode = generateResetCode(); // gera um código aleatório de 6 dígitos
            usuario.setResetCode(Integer.parseInt(resetCode)); // salva o código no banco
            usuario.setTentativasReset(0);
            usuarioRepository.save(usuario);

            // Envia o e-mail com o código
            emailService.sendPasswordResetEmail(email, usuario.getNome(), resetCode);
        } else {
            throw new Exception("E-mail não encontrado");
        }
    }

    // Método para gerar um código aleatório de 6 dígitos
    private String generateResetCode() {
        SecureRandom random = new SecureRandom();
        // nextInt(900000) yields 0 to 899999, so the code spans 100000 to 999999. It always has
        // six digits, is never the 0 that marks no active code, and always parses as an int.
        int code = 100000 + random.nextInt(900000);
        return String.valueOf(code);
    }

    /**
     * Returns false rather than throwing on an unknown email. A wrong code bumps the counter even
     * when no code is active. For example, with the counter at 4, a fifth wrong try makes it 5 and
     * sets the code to 0, so even the right code then fails.
     */
    public boolean alterarSenha(String email, int resetCode, String novaSenha) throws Exception {
        Usuario usuario = usuarioRepository.findByEmail(email);
        // 0 marca "nenhum código ativo" e nunca é um código válido
        if (usuario != null && resetCode != 0 && usuario.getResetCode() == resetCode) {
            String encryptedPassword = new BCryptPasswordEncoder().encode(novaSenha);
            usuario.setSenha(encryptedPassword);
            usuario.setResetCode(0); // limpa o código após o uso para evitar reuso
            usuarioRepository.save(usuario);
            return true;
        } else {
            if (usuario != null) {
                // 5 tentativas erradas invalidam o código
                usuario.setTentativasReset(usuario.getTentativasReset() + 1);
                if (usuario.getTentativasReset() >= 5) {
                    usuario.setResetCode(0);
                }
                usuarioRepository.save(usuario);
            }
            return false;
        }
    }
}
