/*
 * Spring Data repository for Usuario. Its derived queries find users by payment code or email and
 * test whether any user is at a given etapa.
 */
package br.com.ixrelia.mapback.repository;

import br.com.ixrelia.mapback.model.Usuario;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UsuarioRepository extends JpaRepository<Usuario, Long> {

    Optional<Usuario> findByCodPagamento(String codPagamento);

    Usuario findByEmail(String email);

    boolean existsByEtapa(String etapa);
}
