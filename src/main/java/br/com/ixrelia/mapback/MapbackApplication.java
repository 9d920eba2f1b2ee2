/*
 * Starts the Spring Boot application. @EnableScheduling turns on @Scheduled processing, so
 * scheduled tasks such as the every-minute cron task get registered.
 */
package br.com.ixrelia.mapback;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class MapbackApplication {

    public static void main(String[] args) {
        SpringApplication.run(MapbackApplication.class, args);
    }
}
