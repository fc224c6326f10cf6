// STAND-IN for FFmpegAndroid's FFmpeg, which bundles ffmpeg binaries for Android devices; not its
// code. This one runs the machine's ffmpeg (Debian's package).
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final FFmpeg instance = new FFmpeg();

    private String binary;

    public static FFmpeg getInstance(Context context) {
        return instance;
    }

    // Finds ffmpeg on the PATH; the handler hears of it before this returns.
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Unlike the library, which ships its own ffmpeg binary, this searches PATH for an
        // installed one.
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.canExecute()) {
                binary = file.getPath();
                break;
            }
        }
        if (binary == null) {
            throw new FFmpegNotSupportedException("ffmpeg is not installed");
        }
        // The handler is called synchronously on the caller's thread, whereas the library loads in
        // an asynchronous task.
        handler.onStart();
        handler.onSuccess();
        handler.onFinish();
    }

    // Runs ffmpeg with cmd split on spaces, on a thread of its own.
    public void execute(String cmd, final ExecuteBinaryResponseHandler handler) {
        final List<String> command = new ArrayList<>();
        command.add(binary);
        command.addAll(Arrays.asList(cmd.split(" ")));
        // The handler's callbacks run on this background thread, not the main thread as the
        // library delivers them, and no already-running check is made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                StringBuilder output = new StringBuilder();
                boolean ok;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        handler.onProgress(line);
                    }
                    ok = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    ok = false;
                }
                if (ok) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            }
        }).start();
    }
}
