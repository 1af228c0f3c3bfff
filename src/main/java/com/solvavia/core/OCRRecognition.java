/*
 * Runs an external recognizer as a child process. The command is the configured interpreter, the
 * configured script and the request type's ordinal, and the request data goes in over stdin. The
 * last line the script prints to stdout is the result. RecognitionConfigure supplies the two
 * command paths, and both RecognitionController and MySpringBootApplication call extractInfo.
 */
package com.solvavia.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OCRRecognition  {

    private final RecognitionConfigure configure;
    @Autowired
    public OCRRecognition(RecognitionConfigure properties){
        this.configure = properties;
    }

    /**
     * Runs the configured script with the type ordinal as argument, writes data1, then a line
     * separator and data2, to its stdin, and returns the last stdout line. Returns null when no
     * line was read or an exception came; the script's stderr goes to this process's stderr.
     */
    public String extractInfo(IdentifyRecognitionParams recognitionParams){
        List<String> stringList = new ArrayList<>();
        String lastElement =null;
        Process proc = null;
        try {
            System.out.println("开始打印从配置里读取的值：");
            System.out.println(configure.getPythonEnv());
            System.out.println(configure.getScriptEnv());

            System.out.println("开始打印从请求里带过来的参数：");
            System.out.println(String.valueOf(recognitionParams.getType()));
            System.out.println("参数1的base64 string 是：");
            System.out.println(recognitionParams.getRecognitionData1());
            System.out.println("参数2的base64 string 是：");
            System.out.println(recognitionParams.getRecognitionData2());

            // A null type throws here; the catch then clears the list, so the method returns null.
            String[] command = {configure.getPythonEnv(), configure.getScriptEnv(), String.valueOf(recognitionParams.getType().ordinal())};
            Runtime runtime = Runtime.getRuntime();
            if (runtime == null) {  // 确保runtime不为null
                System.out.println("runtime == null");
                return "";
            }
            System.out.println(command[0]);
            // Inheriting stderr keeps script diagnostics in this process's log and leaves only
            // stdout to be read below.
            proc = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start(); // 启动另一个进程来执行命令
            OutputStream outputStream = proc.getOutputStream();
            //数据添加到输出流
            if(!recognitionParams.getRecognitionData1().isEmpty()){
                byte[] input1 = recognitionParams.getRecognitionData1().getBytes(StandardCharsets.UTF_8);
                long len = input1.length;
                int batchSize = 8092;
                int offset = 0;
                // Writes in chunks of up to 8092 bytes; 20000 bytes go out as 8092, 8092 and 3816.
                while (offset < len){
                    int remaining = (int) (len - offset);
                    int bytesToWrite = Math.min(remaining, batchSize);
                    outputStream.write(input1, offset, bytesToWrite);
                    offset += bytesToWrite;
                }
            }


            // The separator is written only when data2 is present, so the script sees data1 on the
            // first line and data2 on the next; if data1 is empty, that first line is blank.
            if(!recognitionParams.getRecognitionData2().isEmpty()){
                //换行
                outputStream.write( System.lineSeparator().getBytes());
                //添加数据
                byte[] input2 = recognitionParams.getRecognitionData2().getBytes(StandardCharsets.UTF_8);
                long len2 = input2.length;
                int batchSize2 = 8092;
                int offset2 = 0;

                while (offset2 < len2){
                    int remaining2 = (int) (len2 - offset2);
                    int bytesToWrite2 = Math.min(remaining2, batchSize2);
                    outputStream.write(input2, offset2, bytesToWrite2);
                    offset2 += bytesToWrite2;
                }

            }
            // 刷新输出流，确保数据已写入
            outputStream.flush();
            // 关闭输出流
            outputStream.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream(),StandardCharsets.UTF_8));// 取得命令结果的输出流
            String line = null;

            // Collects every stdout line until the script closes it; earlier lines, such as
            // progress messages, are dropped at the end.
            while ((line = in.readLine()) != null) {
                stringList.add(line);
            }
            proc.waitFor(); // 等待进程结束
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even after some lines were read, discards them, so the caller gets
            // null.
            stringList.clear();
        } finally {
            // Stops the child on both the success and failure paths.
            if (proc != null) {
                proc.destroy();
            }
        }
        if (!stringList.isEmpty()) {
            lastElement = stringList.get(stringList.size() - 1);
        }
        return  lastElement;
    }
}
