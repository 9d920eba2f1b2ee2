/*
 * Spring Data repository giving CRUD access to Jogo entities by Long id.
 */
package br.com.ixrelia.mapback.repository;

import br.com.ixrelia.mapback.model.Jogo;

import org.springframework.data.jpa.repository.JpaRepository;

public interface JogoRepository extends JpaRepository<Jogo, Long> {
}
