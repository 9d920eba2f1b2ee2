/*
 * JPA entity for a game record with a generated id and a flag that marks whether the game has
 * ended.
 */
package br.com.ixrelia.mapback.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Jogo {

    @Id
    @GeneratedValue
    private Long id;

    private boolean fimDeJogo;
}
