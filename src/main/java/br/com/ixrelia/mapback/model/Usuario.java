/*
 * JPA entity for a player account. It holds login fields, the current step in etapa, the payment
 * code and status, a password reset code with its attempt counter, and a finished flag.
 */
package br.com.ixrelia.mapback.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.ColumnDefault;

@Entity
@Getter
@Setter
public class Usuario {

    @Id
    @GeneratedValue
    private Long id;

    private String nome;
    private String email;
    private String senha;
    private String etapa;
    private String codPagamento;
    private String statusPagamento;
    private int resetCode;
    @ColumnDefault("0")
    private int tentativasReset;

    private boolean fim;
}
