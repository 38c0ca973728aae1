/*
 * Reads header lines from a LineSource until a blank line, splits each at its first colon after
 * index 0, and hands every name/value pair to TopicValidator.addHeader before building a
 * HeaderList. The limit starts at 262144 and is passed to each readLine. It then drops by that
 * line's length and is never reset, so it bounds the characters read over all calls on one reader.
 */
package unnamed;

import java.io.EOFException;

import kotlin.text.StringsKt;

public final class HeaderReader {

    public final LineSource source;
    public long limit;

    public HeaderReader(LineSource source) {
        this.source = source;
        this.limit = 262144L;
    }

    public final HeaderList readHeaders() throws EOFException {
        AssetRequestRouter headers = new AssetRequestRouter();
        while (true) {
            String line = this.source.readLine(this.limit);
            this.limit -= line.length();
            // The blank line that ends the block is consumed but not added as a header.
            if (line.length() == 0) break;
                // The search starts at index 1 so that a leading ':' belongs to the name.
                int colon = StringsKt.indexOf(line, ':', 1, false);
                if (colon != -1) {
                    String name = line.substring(0, colon);
                    String value = line.substring(colon + 1);
                    TopicValidator.addHeader(headers, name, value);
                } else if (line.charAt(0) == ':') {
                    String value = line.substring(1);
            TopicValidator.addHeader(headers, "", value);
                } else {
                    // A line with no colon at all, such as "abc", gives an empty name and the
                    // whole line as its value.
                    TopicValidator.addHeader(headers, "", line);
                }
        }
        return TopicValidator.buildHeaders(headers);
    }
}
