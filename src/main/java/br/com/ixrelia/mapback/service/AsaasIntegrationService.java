package br.com.ixrelia.mapback.service;

import org.springframework.stereotype.Service;

// Substituto (stand-in) da API do provedor de pagamento.
@Service
public class AsaasIntegrationService {
}
