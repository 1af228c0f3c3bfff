/*
 * Starts the whole application through main on a random port with the front image as the demo
 * input, then checks that the captured standard output contains the front-side fields. It then
 * calls the two public helpers on a fresh instance and checks their return value and printed text.
 * The image paths and expected field strings come from RecognitionControllerTest.
 */
package com.solvavia.core;

import static com.solvavia.core.RecognitionControllerTest.BACK;
import static com.solvavia.core.RecognitionControllerTest.BACK_FIELDS;
import static com.solvavia.core.RecognitionControllerTest.FRONT;
import static com.solvavia.core.RecognitionControllerTest.FRONT_FIELDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class MySpringBootApplicationTest {

    @Test
    void mainRunsDemoThenPublicCalls(CapturedOutput output) {
        // Port 0 lets Spring Boot take any free port, so this context cannot clash with another
        // test's server.
        MySpringBootApplication.main(new String[] {"--server.port=0", "--recognition.image-path=" + FRONT});
        assertTrue(output.getOut().contains("{" + FRONT_FIELDS + "}"));

        MySpringBootApplication app = new MySpringBootApplication();
        // With an empty first argument, only the back-side fields come back, still wrapped in
        // braces.
        assertEquals("{" + BACK_FIELDS + "}", app.callExtractIdentityInfoByBase64Data("", BACK));
        app.callExtractIdentityInfoByLocalPath(FRONT, BACK);
        // endsWith means the label line and the merged front-and-back JSON must be the last lines
        // printed, after everything main wrote.
        assertTrue(output.getOut().endsWith("身份证信息是：" + System.lineSeparator()
                + "{" + FRONT_FIELDS + ", " + BACK_FIELDS + "}" + System.lineSeparator()));
    }
}
