package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.LoginProof;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The login challenge, answered from the grant that the launcher hands over in the game's environment. */
class LoginTest {
    /**
     * Handed to the child process as the launcher's grant.
     */
    static final String TICKET = "T".repeat(43),
            SECRET = Base64.getUrlEncoder().withoutPadding().encodeToString("secret-de-test-pour-le-jeu-valva".getBytes(StandardCharsets.US_ASCII));
    /**
     * A well-formed nonce of 64 hex characters. The first challenge's bare word "nonce" is the
     * malformed one.
     */
    static final String NONCE = "0123456789abcdef".repeat(4);

    /** The game process: each line is a challenge "nonce name channel", answered on standard output. */
    public static void main(String[] challenges) {
        for (String challenge : challenges) {
            // Split into nonce, name and channel.
            String[] parts = challenge.split(" ");
            byte[] answer = AccountLogin.answer(parts[0], parts[1], parts[2]);
            // "-" stands for no answer, so each challenge gives exactly one line.
            System.out.println(answer == null ? "-" : new String(answer, StandardCharsets.US_ASCII));
        }
    }

    @Test
    void answersOnceFromTheLaunchersGrant() throws Exception {
        // As the launcher starts the game: the grant goes in the environment of a new process.
        ProcessBuilder game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), LoginTest.class.getName(),
                "nonce Aldric valvatra:login", NONCE + " Bertrand valvatra:login",
                NONCE + " Aldric valvatra:login", NONCE + " Aldric valvatra:login");
        // The grant is only in the child's environment; this JVM's own environment cannot be set.
        game.environment().put("VALVATRA_LOGIN_TICKET", TICKET);
        game.environment().put("VALVATRA_LOGIN_SECRET", SECRET);
        // Standard error is merged, so any stray output would break the list comparison.
        Process process = game.redirectErrorStream(true).start();
        boolean ended = process.waitFor(10, TimeUnit.SECONDS);
        // Killed if it hangs, so the test ends.
        if (!ended) process.destroyForcibly();
        assertTrue(ended);
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        // A malformed challenge and another player's name are not answered and leave the grant unused;
        // the grant answers once, then no more.
        String proof = new String(LoginProof.response(TICKET, SECRET, NONCE, "Aldric", "valvatra:login"), StandardCharsets.US_ASCII);
        assertEquals(List.of("-", "-", proof, "-"), output.lines().toList());
    }
}
