/*
 * Returns the tail of the newest log file in the app's PhoneService log folder as UTF-8 bytes.
 * getLogsFiles picks the most recently modified entry and reads up to its last 2000 lines by
 * scanning backwards from the end. It then rebuilds those lines in file order.
 */
package com.zentavel.training.app.plugins.service.hw;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.util.XLogUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class LogFileServiceImpl {

    public byte[] getLogsFiles(@NonNull Context context) {
        String basePath = context.getFilesDir().getAbsolutePath() + "/logs/" + context.getPackageName() + "_PhoneService";
        StringBuilder sb = new StringBuilder();

        File file = new File(basePath);
        File logFile = null;

        if (file.exists() && file.isDirectory()) {
            // listFiles may return null, hence the Optional. A directory that happens to be the
            // newest entry is picked too, and is then rejected below with a null result.
            logFile = Optional.ofNullable(file.listFiles())
                    .flatMap(files -> Arrays.stream(files).max(Comparator.comparing(File::lastModified)))
                    .orElse(null);
        }

        if (logFile == null) {
            XLogUtil.e("getLogsFiles not file ", file.getAbsolutePath());
            return null;
        }

        if (!logFile.exists() || logFile.isDirectory() || !logFile.canRead()) {
            XLogUtil.e("getLogsFiles error", logFile.getAbsolutePath());
            return null;
        }


        try (RandomAccessFile fileHandler = new RandomAccessFile(logFile, "r")) {
            long fileLength = fileHandler.length();

            if (fileLength != 0L) {
                // The scan starts one byte before the end, so a trailing newline never counts as a
                // line break. For example, "a\nb\nc\n" (6 bytes) adds c and b at the newlines at
                // offsets 3 and 1, then a from offset 0, and reversing the list gives "a\nb\nc\n".
                long pos = fileLength - 1;
                List<String> logList = new ArrayList<>();
                int rows = 1;
                while (pos > 0) {
                    pos--;
                    fileHandler.seek(pos);
                    if (fileHandler.readByte() == '\n') {
                        // readLine maps each byte to one char, so ISO-8859-1 recovers the raw
                        // bytes, which are then decoded as GBK.
                        logList.add(new String(fileHandler.readLine().getBytes(StandardCharsets.ISO_8859_1), "gbk"));
                        if (rows == 2000) {
                            break;
                        }
                        rows++;
                    }
                }
                // Reached when the scan hits the file start, so the first line, which has no
                // newline before it, is added as well.
                if (pos == 0) {
                    fileHandler.seek(0);
                    logList.add(new String(fileHandler.readLine().getBytes(StandardCharsets.ISO_8859_1), "gbk"));
                }
                for (int i = logList.size() - 1; i >= 0; i--) {
                    sb.append(logList.get(i));
                    sb.append("\n");
                }
            }

        } catch (Exception e) {
            // Any read error replaces the partial output with one error line. An empty file yields
            // an empty array, and only a missing or unusable file yields null.
            sb = new StringBuilder();
            sb.append("Error：").append(e.getMessage()).append("\n");
        }

        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }


    public void getDeviceSwitch(JSONObject jsonObject, AppUniJSCallback callback, @NonNull Context context) {

    }


}
