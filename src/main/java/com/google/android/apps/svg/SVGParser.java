package com.google.android.apps.svg;

import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SVG documents, handing the parsing on to androidsvg, and SVG path data.
 */
public class SVGParser {
    private static final Pattern PATH_TOKEN =
            Pattern.compile("[A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    /**
     * Parses a document after replacing each "#rrggbb" of searchColor in its text with
     * replaceColor (both null for none). With bounds, the SVG is framed by its own size.
     */
    public static SVG getSVGFromInputStream(InputStream in, Integer searchColor,
            Integer replaceColor, boolean bounds) {
        Scanner scanner = new Scanner(in, "UTF-8");
        String text = scanner.useDelimiter("\\A").next();
        scanner.close();
        if (searchColor != null && replaceColor != null) {
            text = text.replace(hex(searchColor), hex(replaceColor));
        }
        try {
            Picture picture = com.caverock.androidsvg.SVG.getFromString(text).renderToPicture();
            return new SVG(picture, bounds
                    ? new RectF(0, 0, picture.getWidth(), picture.getHeight()) : null);
        } catch (SVGParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String hex(int color) {
        return String.format(Locale.US, "#%06x", color & 0xFFFFFF);
    }

    /**
     * Turns path data (moveto, lineto, horizontal and vertical lineto, cubic and smooth cubic
     * curves and closepath, absolute or relative) into a Path.
     */
    public static Path parsePath(String data) {
        ArrayList<String> t = new ArrayList<String>();
        Matcher m = PATH_TOKEN.matcher(data);
        while (m.find()) {
            t.add(m.group());
        }
        Path path = new Path();
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char cmd = ' ';
        int i = 0;
        while (i < t.size()) {
            if (Character.isLetter(t.get(i).charAt(0))) {
                cmd = t.get(i++).charAt(0);
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0;
            float oy = rel ? y : 0;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    x = ox + num(t, i++);
                    y = oy + num(t, i++);
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // Further pairs after a moveto are linetos.
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + num(t, i++);
                    y = oy + num(t, i++);
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + num(t, i++);
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + num(t, i++);
                    path.lineTo(x, y);
                    break;
                case 'C':
                case 'S': {
                    // A smooth curve's first control point mirrors the last curve's second one.
                    float x1 = 2 * x - ctrlX;
                    float y1 = 2 * y - ctrlY;
                    if (Character.toUpperCase(cmd) == 'C') {
                        x1 = ox + num(t, i++);
                        y1 = oy + num(t, i++);
                    }
                    ctrlX = ox + num(t, i++);
                    ctrlY = oy + num(t, i++);
                    x = ox + num(t, i++);
                    y = oy + num(t, i++);
                    path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    continue;
                }
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    // Numbers may not follow a closepath: the next token must be a command.
                    cmd = ' ';
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported path command: " + cmd);
            }
            ctrlX = x;
            ctrlY = y;
        }
        return path;
    }

    private static float num(ArrayList<String> tokens, int i) {
        return Float.parseFloat(tokens.get(i));
    }
}
