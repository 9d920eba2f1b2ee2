package br.com.ixrelia.mapback.service;

import org.springframework.stereotype.Service;

// Substituto (stand-in) da API do provedor de pagamento, um serviço de cobrança que não é reconstruído aqui.
@Service
public class AsaasIntegrationService {
}
