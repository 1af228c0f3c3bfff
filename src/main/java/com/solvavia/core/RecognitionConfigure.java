/*
 * Binds recognition.python-env and recognition.script-env (or their camel-case forms) to the
 * interpreter and script paths that OCRRecognition puts in its command; an unset key leaves its
 * field null.
 */
package com.solvavia.core;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "recognition")
public class RecognitionConfigure {
    private String pythonEnv;
    private String scriptEnv;

    public String getPythonEnv() {
        return pythonEnv;
    }

    public void setPythonEnv(String pythonEnv) {
        this.pythonEnv = pythonEnv;
    }

    public String getScriptEnv() {
        return scriptEnv;
    }

    public void setScriptEnv(String scriptEnv) {
        this.scriptEnv = scriptEnv;
    }
}
