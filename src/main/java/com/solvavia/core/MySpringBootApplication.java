/*
 * Starts the Spring context and keeps it in a static field, then reads the image path property and
 * runs one Base64 identity-card recognition as a demo. The call methods look up the OCRRecognition
 * bean through that field, so they work only after main has run SpringApplication.run. Each one
 * builds an IdentifyRecognitionParams, calls extractInfo and prints the result.
 */
package com.solvavia.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;

@SpringBootApplication
public class MySpringBootApplication {

    private static ApplicationContext context;

    public static void main(String[] args) {
        // 保存 Spring Boot 的应用程序上下文
        context = SpringApplication.run(MySpringBootApplication.class, args);

        // 获取要调用的 Java 类的实例
        MySpringBootApplication app = new MySpringBootApplication();
        // Falls back to a fixed local file when recognition.image-path is not configured.
        String filePath1=context.getEnvironment().getProperty("recognition.image-path", "/Users/sampleuser/Desktop/Code/ocrtest/images/id_card.JPG");
        // 调用方法演示功能
        app.callExtractIdentityInfoByBase64Data(filePath1,"");
    }

    /**
     * Passes the paths themselves, so the script must read the files; an empty second path is sent
     * as "" and extractInfo then writes no second block.
     */
    public void callExtractIdentityInfoByLocalPath(String filePath1, String filePath2) {
        // 获取 OCRRecognition 的实例
        OCRRecognition ocrRecognition = context.getBean(OCRRecognition.class);

        IdentifyRecognitionParams params =new IdentifyRecognitionParams();
        params.setType(IdentifyRecognitionParams.RecognitionType.IDENTITY_CARD_PATH);
        params.setRecognitionData1(filePath1);
        params.setRecognitionData2(filePath2);
        // 调用 OCRRecognition 的方法
        String identityInfo = ocrRecognition.extractInfo(params);
        System.out.println("身份证信息是：");
        System.out.println(identityInfo);

    }
    public  String callExtractIdentityInfoByBase64Data(String  filePath1, String  filePath2) {
        // 获取 OCRRecognition 的实例
        OCRRecognition ocrRecognition = context.getBean(OCRRecognition.class);
        String base64Image1;
        String base64Image2;
        try {

            base64Image1= "";
            base64Image2= "";

            // An empty path leaves its string as "", which extractInfo skips; for example, a
            // 3-byte file encodes to 4 Base64 characters.
            if(!filePath1.isEmpty()){
                byte[] data1 = Files.readAllBytes(Paths.get(filePath1));
                base64Image1= Base64.getEncoder().encodeToString(data1);
            }
            if(!filePath2.isEmpty()){
                byte[] data2 = Files.readAllBytes(Paths.get(filePath2));
                base64Image2 = Base64.getEncoder().encodeToString(data2);
            }
            IdentifyRecognitionParams params =new IdentifyRecognitionParams();
            params.setType(IdentifyRecognitionParams.RecognitionType.IDENTITY_CARD_BASE64_DATA);
            params.setRecognitionData1(base64Image1);
            params.setRecognitionData2(base64Image2);
            // 调用 OCRRecognition 的方法
            String identityInfo = ocrRecognition.extractInfo(params);
            System.out.println("身份证信息是：");
            System.out.println(identityInfo);
            return identityInfo;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

    }


}
