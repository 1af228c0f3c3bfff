/*
 * Carries one recognition request, a type plus up to two path or Base64 strings, to
 * OCRRecognition.extractInfo.
 */
package com.solvavia.core;

public class IdentifyRecognitionParams {
    /**
     * Empty defaults let extractInfo skip unset data.
     */
    private String recognitionData1 = "";
    private String recognitionData2 ="";
    private RecognitionType type;
    /**
     * The script gets the ordinal: IDENTITY_CARD_PATH 0, IDENTITY_CARD_BASE64_DATA 1, INVOICE_PATH
     * 2, so reordering changes its input.
     */
    public enum RecognitionType{
        IDENTITY_CARD_PATH,
        IDENTITY_CARD_BASE64_DATA,
        INVOICE_PATH
    }

    public String getRecognitionData1() {
        return recognitionData1;
    }

    public void setRecognitionData1(String recognitionData1) {
        this.recognitionData1 = recognitionData1;
    }

    public String getRecognitionData2() {
        return recognitionData2;
    }

    public void setRecognitionData2(String recognitionData2) {
        this.recognitionData2 = recognitionData2;
    }

    public RecognitionType getType() {
        return type;
    }

    public void setType(RecognitionType type) {
        this.type = type;
    }
}
