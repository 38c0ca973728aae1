package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a recorded page picture off the main thread (JPEG, base64) and finishes the command with
 * it on the main thread; a failure finishes it with the error.
 */
public final class ScreenshotTask implements Runnable {
    public final BrowserCommands commands;
    public final String commandId;
    public final Picture picture;
    public final int width;
    public final int height;
    public final byte kind;

    public ScreenshotTask(BrowserCommands commands, String commandId, Picture picture, int width, int height, byte kind) {
        this.commands = commands;
        this.commandId = commandId;
        this.picture = picture;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            // ARGB_8888 costs four bytes per pixel: 1080x1920 is about 8.3 MB. The bitmap is
            // therefore recycled as soon as it is encoded.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            String data;
            try {
                Canvas canvas = new Canvas(bitmap);
                // JPEG has no alpha, so the white fill keeps transparent page areas from turning
                // black.
                canvas.drawColor(Color.WHITE);
                picture.draw(canvas);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                // NO_WRAP keeps the base64 free of line breaks inside the JSON string.
                data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } finally {
                bitmap.recycle();
            }
            org.json.JSONObject result = EmojiInitCallback.jsonOf(
                    "ok", Boolean.TRUE,
                    "mimeType", "image/jpeg",
                    "width", width,
                    "height", height,
                    "data", data);
            // finish runs on the handler's thread, never on this worker.
            commands.handler.post(() -> commands.finish(commandId, result));
        } catch (Throwable error) {
            // Throwable is caught so that an OutOfMemoryError from a large bitmap still finishes
            // the command.
            commands.handler.post(new SwitchRunnable(commands, error, commandId, (byte) 0));
        }
    }
}
