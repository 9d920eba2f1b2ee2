/*
 * Every minute, checks the São Paulo clock and resets every user's etapa to inicio when it reaches
 * a fixed target moment. The target holds a full date and time, so at most one run can match.
 */
package br.com.ixrelia.mapback.service;

import br.com.ixrelia.mapback.model.Usuario;
import br.com.ixrelia.mapback.repository.UsuarioRepository;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ScheduledService {

    @Autowired
    private UsuarioRepository usuarioRepository;

    private static final LocalDateTime TARGET_TIME = LocalDateTime.of(2024, 11, 9, 15, 36);
    
    private static final ZoneId BRAZIL_ZONE = ZoneId.of("America/Sao_Paulo");

    /**
     * Runs at second zero of each minute. The window is an open 30 seconds either side of a target
     * on a whole minute, so only the run at the target minute falls inside it.
     */
    @Scheduled(cron = "0 * * * * *")
    public void checkScheduledTime() {
        LocalDateTime now = LocalDateTime.now(BRAZIL_ZONE);

        LocalDateTime lowerBound = TARGET_TIME.minusSeconds(30);
        LocalDateTime upperBound = TARGET_TIME.plusSeconds(30);

        if (now.isAfter(lowerBound) && now.isBefore(upperBound)) {
            clearUserMessages();
        }
    }

    public void clearUserMessages() {
        List<Usuario> usuarios = usuarioRepository.findAll();
        for (Usuario usuario : usuarios) {
            usuario.setEtapa("inicio");
        }
        usuarioRepository.saveAll(usuarios); 
        System.out.println("Início");
    }
}
