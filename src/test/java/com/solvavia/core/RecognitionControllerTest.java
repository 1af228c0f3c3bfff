/*
 * Boots the full application on a random port and posts JSON maps to /recognition through
 * TestRestTemplate, comparing each reply with text built from shared constants. Identity cards are
 * covered by path and by base64 data, and invoices by path. Other tests cover a request with no
 * type and inputs that cannot be read. The last test skips HTTP entirely and runs OCRRecognition
 * against a throwaway Python script. The package-visible constants are also reused by the
 * main-method test.
 */
package com.solvavia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RecognitionControllerTest {
    /**
     * These are resolved to absolute paths once, when the class loads, so the server receives full
     * paths rather than ones relative to the working directory.
     */
    static final String FRONT = Paths.get("src/test/resources/id_front.png").toAbsolutePath().toString();
    static final String BACK = Paths.get("src/test/resources/id_back.png").toAbsolutePath().toString();
    static final String INVOICE = Paths.get("src/test/resources/invoice.png").toAbsolutePath().toString();
    /**
     * The field text has no braces: single-side results wrap it in braces, and two-sided results
     * join front and back with ", " inside one pair.
     */
    static final String FRONT_FIELDS = "\"name\": \"张三\", \"sex\": \"男\", \"nation\": \"汉\", \"birth\": \"1990年1月2日\", "
            + "\"address\": \"北京市东城区长安街一号院3号楼\", \"idNumber\": \"11010119900102123X\"";
    static final String BACK_FIELDS = "\"authority\": \"北京市公安局东城分局\", \"validPeriod\": \"2015.01.02-2035.01.02\"";

    @Autowired
    TestRestTemplate rest;

    /**
     * The map is sent as a JSON body and the raw reply comes back as a String, which is null when
     * the body is empty.
     */
    String post(Map<String, String> body) {
        return rest.postForObject("/recognition", body, String.class);
    }

    /**
     * The whole file is encoded, which is the form the BASE64_DATA request type expects in
     * recognitionData fields.
     */
    static String base64(String path) throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path)));
    }

    @Test
    void identityCardByPath() {
        assertEquals("{" + FRONT_FIELDS + ", " + BACK_FIELDS + "}",
                post(Map.of("type", "IDENTITY_CARD_PATH", "recognitionData1", FRONT, "recognitionData2", BACK)));
    }

    @Test
    void identityCardByBase64Data() throws Exception {
        assertEquals("{" + FRONT_FIELDS + ", " + BACK_FIELDS + "}", post(Map.of("type", "IDENTITY_CARD_BASE64_DATA",
                "recognitionData1", base64(FRONT), "recognitionData2", base64(BACK))));
    }

    @Test
    void invoiceByPath() {
        assertEquals("{\"invoiceCode\": \"1100182130\", \"invoiceNumber\": \"12345678\", \"date\": \"2023年05月06日\", "
                + "\"buyer\": \"北京星辰科技有限公司\", \"seller\": \"上海海风贸易有限公司\", \"total\": \"1130.00\"}",
                post(Map.of("type", "INVOICE_PATH", "recognitionData1", INVOICE)));
    }

    @Test
    void requestWithoutTypeGivesEmptyBody() {
        // With no type the server sends back no body, so postForObject returns null instead of an
        // error JSON.
        assertNull(post(Map.of("recognitionData1", INVOICE)));
    }

    @Test
    void unreadableImageGivesError() {
        assertEquals("{\"error\": \"file not found: /no/such.png\"}",
                post(Map.of("type", "INVOICE_PATH", "recognitionData1", "/no/such.png")));
        assertEquals("{\"error\": \"image data is not base64\"}",
                post(Map.of("type", "IDENTITY_CARD_BASE64_DATA", "recognitionData1", "not base64!")));
        // This input is valid base64 but not an image, so it gets past decoding and fails in
        // tesseract, whose message is wrapped after the prefix.
        assertEquals("{\"error\": \"tesseract failed on the base64 image data: Error during processing.\"}",
                post(Map.of("type", "IDENTITY_CARD_BASE64_DATA", "recognitionData1", "aGVsbG8K")));
    }

    @Test
    void scriptWritingMuchToStderrStillGivesItsLine(@TempDir Path dir) throws Exception {
        Path script = Files.writeString(dir.resolve("noisy.py"),
                "import sys\nsys.stderr.write('w' * 100000)\nprint('done')\n");
        // The configuration is built by hand with no Spring context, and python3 must be on the
        // PATH.
        RecognitionConfigure configure = new RecognitionConfigure();
        configure.setPythonEnv("python3");
        configure.setScriptEnv(script.toString());
        IdentifyRecognitionParams params = new IdentifyRecognitionParams();
        // Only the type is set and no recognition data is given; the expected "done" shows that
        // extractInfo returns the script's stdout line.
        params.setType(IdentifyRecognitionParams.RecognitionType.INVOICE_PATH);
        assertEquals("done", assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> new OCRRecognition(configure).extractInfo(params)));
    }
}
