/*
 * Exposes POST /recognition: the JSON body fills an IdentifyRecognitionParams through its setters,
 * with type given by constant name, and the extractInfo result is returned as the response body.
 */
package com.solvavia.core;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RecognitionController {
    @Autowired
    OCRRecognition ocrRecognition;

    @PostMapping("/recognition")
    public String recognition(@RequestBody IdentifyRecognitionParams identifyRecognitionParams){
        return ocrRecognition.extractInfo(identifyRecognitionParams);
    }
}
