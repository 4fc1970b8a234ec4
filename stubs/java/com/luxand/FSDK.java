/*
 * Stand-in for com.luxand.FSDK, the Java face of a commercial native face SDK that no registry
 * serves. It has only the members the app calls, in plain Java (no native library, no Android
 * types; SaveImageToFile uses javax.imageio, so it runs on the build and test host only).
 *
 * Licence: ActivateLibrary always refuses (returns NOT_ACTIVATED = -2), whatever the key. There is
 * no way around it; each face screen stops at its licence dialog. Nothing else needs activation,
 * so tests that build the face views and feed them frames get the real work below.
 *
 * What it does with frames (all sizes in pixels of the image handed to FSDK, i.e. after the app's
 * own mirroring/rotation):
 *  - Images keep their pixels. LoadImageFromBuffer reads 24-bit RGB (mode 1, what the app passes),
 *    8-bit gray (mode 0; an NV21 frame works, its Y plane comes first) or 32-bit (mode 2).
 *    MirrorImage, RotateImage90, CopyImage, FreeImage and SaveImageToFile (jpg/png/bmp by
 *    extension) do what they say. Luminance is (77 R + 150 G + 29 B) / 256.
 *  - A face is a 4-connected region of pixels with luminance >= 64 on a darker background,
 *    roughly rectangular (its pixels fill >= 40% of its bounding box, width/height between 0.5
 *    and 2) and at least 20 pixels wide and high in the detector's working scale: when
 *    InternalResizeWidth (tracker parameter, default 100; still-image detection: the third
 *    argument of SetFaceDetectionParameters, default 100) is smaller than the image width, the
 *    minimum is 20 * imageWidth / InternalResizeWidth. Its position is its bounding box
 *    (TFacePosition xc, yc = centre, w = box width, angle 0). Faces are reported largest first.
 *    The app's preview frames are NV21 turned to RGB by the app, where luminance is about
 *    1.164 * (Y - 16): draw the background with Y <= 40 and faces with Y >= 80. "Top" below
 *    means top of that image: in the app's portrait pipeline with the front camera (left-right
 *    mirror, then a quarter turn counter-clockwise) image (x, y) is NV21 pixel (column y, row x),
 *    i.e. the frame transposed; with the back camera it is (column y, row frameHeight-1-x); in
 *    landscape (mirror only) it is (column frameWidth-1-x, row y).
 *  - Eyes (GetTrackerEyes, DetectFacialFeatures; points 0 and 1) lie on the line 0.344 * boxWidth
 *    below the box top, boxWidth / 2.88 apart, centred: the app's face box built from them is the
 *    detected box again. The other feature points are set to the box centre.
 *  - Eye band = rows 25%..45% of the box height. EyesOpen confidence = mean luminance of the eye
 *    band / mean luminance of the rest of the box, clamped to [0,1]: a band as bright as the rest
 *    is open (1.0), a darker band is closing eyes (e.g. band Y 90 in a face of mean Y 200 gives
 *    about 0.4). Keep the band's luminance >= 64 so the face stays one region. Smile is not
 *    measured and is reported as 0.
 *  - Liveness = min(1, 2 * std / mean) of the luminance of the box outside the eye band: a
 *    pattern with strong contrast (e.g. halves of Y 110 and Y 235) is live (> 0.6), a flat or
 *    washed-out one (e.g. Y 150 and 170) is a spoof. In the tracker it is available only when
 *    DetectLiveness=true and the ID has been seen in at least LivenessFramesCount (default 5)
 *    consecutive frames; before that GetTrackerFacialAttribute returns an error (-19).
 *    "Expression" needs DetectExpression=true.
 *  - Template (identity) = the box outside the eye band on an 8 x 8 grid (2 rows of cells over the
 *    top 25%, 6 rows over the bottom 55%), each cell the exact area mean, then mean-removed and
 *    scaled to unit length; bytes: "FST1" then 64 big-endian floats (260 bytes). So the same
 *    pattern drawn at another place, size or brightness matches and a different pattern does
 *    not. Similarity = max(0, dot product) in [0,1]; a flat face has a zero template and matches
 *    nothing.
 *  - Tracker: FeedFrame finds the faces and gives each an ID (from 1 up). A face overlapping (IoU
 *    > 0.3) a face of the previous frame keeps its ID. Otherwise, with RecognizeFaces (default
 *    true), the best stored template with similarity >= Threshold (default 0.992) gives the ID:
 *    first the named memory, then recently seen unnamed faces; else a new ID. An unnamed, unlocked
 *    ID whose template comes to match a named memory entry is given that entry's ID. SetName on
 *    a tracked ID stores its current template under the name (empty name: forgets the entry);
 *    GetAllNames gives the ID's name, followed by any other stored names whose templates match
 *    the face at that threshold, joined by ';' (look-alikes), or "" when unnamed. MemoryLimit
 *    (default 2150) caps the number of stored templates. Other parameters are checked and kept.
 *    A bad parameter string sets errpos[0] to the 1-based position of the bad parameter.
 *  - Memory file (Save/LoadTrackerMemoryFromFile; the app's .dat files), UTF-8 text:
 *        FSDK-STANDIN-TRACKER-MEMORY 1
 *        <id>\t<name>\t<base64 of a 260-byte template>      (one line per stored template)
 *    Only named entries are saved. Files may be concatenated into a group file: each header line
 *    starts a section, and an ID that an earlier section already gave to another name is
 *    renumbered. FSDK_FaceTemplate.template (GetFaceTemplate) has the same bytes, so a line can
 *    also be built from an uploaded base64 template.
 */
package com.luxand;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class FSDK {

    public static final int FSDKE_OK = 0;
    private static final int FAILED = -1, NOT_ACTIVATED = -2, INVALID_ARGUMENT = -4, IO_ERROR = -5,
            FACE_NOT_FOUND = -7, INSUFFICIENT_BUFFER_SIZE = -8, UNSUPPORTED_IMAGE_EXTENSION = -9,
            BAD_FILE_FORMAT = -12, FILE_NOT_FOUND = -13, ID_NOT_FOUND = -18,
            ATTRIBUTE_NOT_DETECTED = -19, INSUFFICIENT_TRACKER_MEMORY_LIMIT = -20,
            UNKNOWN_ATTRIBUTE = -21;
    private static final int FACIAL_FEATURE_COUNT = 70;
    private static final int FACE_LUMA = 64, MIN_FACE = 20, GRID = 8, TEMPLATE_SIZE = 4 + 4 * GRID * GRID;
    private static final String MEMORY_HEADER = "FSDK-STANDIN-TRACKER-MEMORY 1";

    public static class HImage {
        private int width, height;
        private int[] rgb;  // 0xRRGGBB per pixel, row by row; null when empty or freed
    }

    public static class HTracker {
        private Tracker state;
    }

    public static class FSDK_IMAGEMODE {
        public static final int FSDK_IMAGE_COLOR_24BIT = 1;
        public int mode;
    }

    public static class TPoint {
        public int x, y;
    }

    public static class FSDK_Features {
        public TPoint[] features = new TPoint[FACIAL_FEATURE_COUNT];

        public FSDK_Features() {
            for (int i = 0; i < features.length; i++) features[i] = new TPoint();
        }
    }

    public static class TFacePosition {
        public int xc, yc, w;
        public double angle;
    }

    public static class TFaces {
        public TFacePosition[] faces;
    }

    public static class FSDK_FaceTemplate {
        public byte[] template = new byte[TEMPLATE_SIZE];
    }

    // ---- licence ----

    public static int ActivateLibrary(String licenseKey) {
        return NOT_ACTIVATED;  // the licence check stays in force: never activated
    }

    public static int Initialize() {
        return FSDKE_OK;
    }

    // ---- images ----

    public static int CreateEmptyImage(HImage image) {
        if (image == null) return INVALID_ARGUMENT;
        image.width = 0;
        image.height = 0;
        image.rgb = new int[0];
        return FSDKE_OK;
    }

    public static int FreeImage(HImage image) {
        if (image == null) return INVALID_ARGUMENT;
        image.rgb = null;
        image.width = 0;
        image.height = 0;
        return FSDKE_OK;
    }

    public static int LoadImageFromBuffer(HImage image, byte[] buffer, int width, int height, int scanLine, FSDK_IMAGEMODE imageMode) {
        if (image == null || buffer == null || imageMode == null || width <= 0 || height <= 0) return INVALID_ARGUMENT;
        int bpp = imageMode.mode == 0 ? 1 : imageMode.mode == 1 ? 3 : imageMode.mode == 2 ? 4 : 0;
        if (bpp == 0 || scanLine < width * bpp || buffer.length < (long) (height - 1) * scanLine + (long) width * bpp)
            return INVALID_ARGUMENT;
        int[] rgb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * scanLine + x * bpp;
                int r = buffer[p] & 255;
                rgb[y * width + x] = bpp == 1 ? (r << 16) | (r << 8) | r
                        : (r << 16) | ((buffer[p + 1] & 255) << 8) | (buffer[p + 2] & 255);
            }
        }
        set(image, width, height, rgb);
        return FSDKE_OK;
    }

    public static int CopyImage(HImage source, HImage destination) {
        if (!valid(source) || destination == null) return INVALID_ARGUMENT;
        set(destination, source.width, source.height, source.rgb.clone());
        return FSDKE_OK;
    }

    /** false: left-right mirror; true: top-bottom mirror. */
    public static int MirrorImage(HImage image, boolean useVerticalMirroringInsteadOfHorizontal) {
        if (!valid(image)) return INVALID_ARGUMENT;
        int w = image.width, h = image.height;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out[y * w + x] = useVerticalMirroringInsteadOfHorizontal ? image.rgb[(h - 1 - y) * w + x] : image.rgb[y * w + w - 1 - x];
        image.rgb = out;
        return FSDKE_OK;
    }

    /** Turns by multiplier * 90 degrees clockwise (-1: counter-clockwise, 2: half a turn). */
    public static int RotateImage90(HImage source, int multiplier, HImage destination) {
        if (!valid(source) || destination == null) return INVALID_ARGUMENT;
        int turns = ((multiplier % 4) + 4) % 4;
        int w = source.width, h = source.height;
        int nw = turns % 2 == 0 ? w : h, nh = turns % 2 == 0 ? h : w;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx, ny;
                if (turns == 0) { nx = x; ny = y; }
                else if (turns == 1) { nx = h - 1 - y; ny = x; }
                else if (turns == 2) { nx = w - 1 - x; ny = h - 1 - y; }
                else { nx = y; ny = w - 1 - x; }
                out[ny * nw + nx] = source.rgb[y * w + x];
            }
        }
        set(destination, nw, nh, out);
        return FSDKE_OK;
    }

    public static int SaveImageToFile(HImage image, String fileName) {
        if (!valid(image) || fileName == null || image.width == 0) return INVALID_ARGUMENT;
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String format = ext.equals("jpg") || ext.equals("jpeg") ? "jpg" : ext.equals("png") || ext.equals("bmp") ? ext : null;
        if (format == null) return UNSUPPORTED_IMAGE_EXTENSION;
        BufferedImage out = new BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, image.width, image.height, image.rgb, 0, image.width);
        try {
            return ImageIO.write(out, format, new File(fileName)) ? FSDKE_OK : IO_ERROR;
        } catch (Exception e) {
            return IO_ERROR;
        }
    }

    // ---- still-image detection ----

    private static int detectionResizeWidth = 100;
    private static int detectionThreshold = 3;  // kept; the luminance rule above decides

    public static int SetFaceDetectionParameters(boolean handleArbitraryRotations, boolean determineFaceRotationAngle, int internalResizeWidth) {
        if (internalResizeWidth <= 0) return INVALID_ARGUMENT;
        detectionResizeWidth = internalResizeWidth;
        return FSDKE_OK;
    }

    public static int SetFaceDetectionThreshold(int threshold) {
        if (threshold < 1) return INVALID_ARGUMENT;
        detectionThreshold = threshold;
        return FSDKE_OK;
    }

    public static int DetectMultipleFaces(HImage image, TFaces faces) {
        if (!valid(image) || faces == null) return INVALID_ARGUMENT;
        List<Face> found = detect(image, detectionResizeWidth);
        if (found.isEmpty()) return FACE_NOT_FOUND;
        faces.faces = new TFacePosition[found.size()];
        for (int i = 0; i < found.size(); i++) {
            Face f = found.get(i);
            TFacePosition p = new TFacePosition();
            p.xc = f.x + f.w / 2;
            p.yc = f.y + f.h / 2;
            p.w = f.w;
            faces.faces[i] = p;
        }
        return FSDKE_OK;
    }

    public static int DetectFacialFeatures(HImage image, FSDK_Features facialFeatures) {
        if (!valid(image) || facialFeatures == null) return INVALID_ARGUMENT;
        List<Face> found = detect(image, detectionResizeWidth);
        if (found.isEmpty()) return FACE_NOT_FOUND;
        fillFeatures(found.get(0), facialFeatures, true);
        return FSDKE_OK;
    }

    public static int DetectFacialAttributeUsingFeatures(HImage image, FSDK_Features facialFeatures, String attributeName, String[] attributeValues, long maxSizeInBytes) {
        if (!valid(image) || facialFeatures == null || attributeValues == null || attributeName == null) return INVALID_ARGUMENT;
        int cx = (facialFeatures.features[0].x + facialFeatures.features[1].x) / 2;
        int cy = (facialFeatures.features[0].y + facialFeatures.features[1].y) / 2;
        for (Face f : detect(image, detectionResizeWidth)) {
            if (cx >= f.x && cx < f.x + f.w && cy >= f.y && cy < f.y + f.h) {
                String value = attributeValue(attributeName, f);
                if (value == null) return UNKNOWN_ATTRIBUTE;
                return put(value, attributeValues, maxSizeInBytes);
            }
        }
        return FACE_NOT_FOUND;
    }

    public static int GetFaceTemplate(HImage image, FSDK_FaceTemplate faceTemplate) {
        if (!valid(image) || faceTemplate == null) return INVALID_ARGUMENT;
        List<Face> found = detect(image, detectionResizeWidth);
        if (found.isEmpty()) return FACE_NOT_FOUND;
        faceTemplate.template = toBytes(found.get(0).template);
        return FSDKE_OK;
    }

    /** Reads "Name1=value1;Name2=value2" as given by the attribute calls. */
    public static int GetValueConfidence(String attributeValues, String value, float[] confidence) {
        if (attributeValues == null || value == null || confidence == null || confidence.length == 0) return INVALID_ARGUMENT;
        for (String pair : attributeValues.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(value)) {
                try {
                    confidence[0] = Float.parseFloat(pair.substring(eq + 1).trim());
                    return FSDKE_OK;
                } catch (NumberFormatException e) {
                    return INVALID_ARGUMENT;
                }
            }
        }
        return INVALID_ARGUMENT;
    }

    // ---- tracker ----

    public static int CreateTracker(HTracker tracker) {
        if (tracker == null) return INVALID_ARGUMENT;
        tracker.state = new Tracker();
        return FSDKE_OK;
    }

    public static int FreeTracker(HTracker tracker) {
        if (tracker == null) return INVALID_ARGUMENT;
        tracker.state = null;
        return FSDKE_OK;
    }

    public static int SetTrackerMultipleParameters(HTracker tracker, String parameters, int[] errorPosition) {
        Tracker t = tracker == null ? null : tracker.state;
        if (t == null || parameters == null) return INVALID_ARGUMENT;
        synchronized (t) {
            Map<String, String> parsed = new LinkedHashMap<String, String>();
            int pos = 0;
            for (String item : parameters.split(";", -1)) {
                int start = pos;
                pos += item.length() + 1;
                if (item.trim().isEmpty()) continue;
                int eq = item.indexOf('=');
                String name = eq < 0 ? item.trim() : item.substring(0, eq).trim();
                String value = eq < 0 ? null : item.substring(eq + 1).trim();
                if (value == null || !Tracker.acceptable(name, value)) {
                    if (errorPosition != null && errorPosition.length > 0) errorPosition[0] = start + 1;
                    return INVALID_ARGUMENT;
                }
                parsed.put(name, value);
            }
            t.params.putAll(parsed);
            if (errorPosition != null && errorPosition.length > 0) errorPosition[0] = 0;
            return FSDKE_OK;
        }
    }

    public static int FeedFrame(HTracker tracker, long cameraIdx, HImage image, long[] faceCount, long[] ids) {
        Tracker t = tracker == null ? null : tracker.state;
        if (t == null || !valid(image) || faceCount == null || faceCount.length == 0 || ids == null) return INVALID_ARGUMENT;
        synchronized (t) {
            List<Face> faces = detect(image, (int) t.number("InternalResizeWidth"));
            t.feed(faces);
            int n = Math.min(faces.size(), ids.length);
            for (int i = 0; i < n; i++) ids[i] = faces.get(i).id;
            faceCount[0] = n;
            return FSDKE_OK;
        }
    }

    public static int GetTrackerEyes(HTracker tracker, long cameraIdx, long id, FSDK_Features facialFeatures) {
        return trackerFeatures(tracker, id, facialFeatures, false);
    }

    public static int GetTrackerFacialFeatures(HTracker tracker, long cameraIdx, long id, FSDK_Features facialFeatures) {
        return trackerFeatures(tracker, id, facialFeatures, true);
    }

    public static int GetTrackerFacialAttribute(HTracker tracker, long cameraIdx, long id, String attributeName, String[] attributeValues, long maxSizeInBytes) {
        Tracker t = tracker == null ? null : tracker.state;
        if (t == null || attributeName == null || attributeValues == null) return INVALID_ARGUMENT;
        synchronized (t) {
            Face f = t.current(id);
            if (f == null) return ID_NOT_FOUND;
            if (attributeName.equalsIgnoreCase("Liveness")) {
                if (!t.flag("DetectLiveness") || f.age < t.number("LivenessFramesCount")) return ATTRIBUTE_NOT_DETECTED;
            } else if (attributeName.equalsIgnoreCase("Expression")) {
                if (!t.flag("DetectExpression")) return ATTRIBUTE_NOT_DETECTED;
            }
            String value = attributeValue(attributeName, f);
            if (value == null) return UNKNOWN_ATTRIBUTE;
            return put(value, attributeValues, maxSizeInBytes);
        }
    }

    public static int GetAllNames(HTracker tracker, long id, String[] names, long maxSizeInBytes) {
        Tracker t = tracker == null ? null : tracker.state;
        if (t == null || names == null) return INVALID_ARGUMENT;
        synchronized (t) {
            Face f = t.current(id);
            Entry own = t.memory.get(id);
            if (f == null && own == null && !t.recent.containsKey(id)) return ID_NOT_FOUND;
            List<String> all = new ArrayList<String>();
            if (own != null) all.add(own.name);
            if (f != null && t.flag("RecognizeFaces")) {
                for (Entry e : t.memory.values())
                    if (e != own && !all.contains(e.name) && e.similarity(f.template) >= t.number("Threshold")) all.add(e.name);
            }
            return put(String.join(";", all), names, maxSizeInBytes);
        }
    }

    public static int LockID(HTracker tracker, long id) {
        Tracker t = tracker == null ? null : tracker.state;
        if (t == null) return INVALID_ARGUMENT;
        synchronized (t) {
            if (!t.known(id)) return ID_NOT_FOUND;
            t.locked.add(id);
            return FSDKE_OK;
        }
    }

    public static int UnlockID(HTracker tracker, long id) {
        Tracker t = tracker == null ? null : tracker.state;
        if (t == null) return INVALID_ARGUMENT;
        synchronized (t) {
            if (!t.locked.remove(id)) return ID_NOT_FOUND;
            return FSDKE_OK;
        }
    }

    public static int SetName(HTracker tracker, long id, String name) {
        Tracker t = tracker == null ? null : tracker.state;
        if (t == null || name == null || name.indexOf('\t') >= 0 || name.indexOf('\n') >= 0 || name.indexOf('\r') >= 0) return INVALID_ARGUMENT;
        synchronized (t) {
            Entry e = t.memory.get(id);
            if (e != null) {
                if (name.isEmpty()) t.memory.remove(id);
                else e.name = name;
                return FSDKE_OK;
            }
            Face f = t.current(id);
            float[] template = f != null ? f.template : t.recent.get(id);
            if (template == null) return ID_NOT_FOUND;
            if (name.isEmpty()) return FSDKE_OK;
            if (t.templateCount() + 1 > t.number("MemoryLimit")) return INSUFFICIENT_TRACKER_MEMORY_LIMIT;
            e = new Entry(name);
            e.templates.add(template);
            t.memory.put(id, e);
            t.recent.remove(id);
            return FSDKE_OK;
        }
    }

    public static int SaveTrackerMemoryToFile(HTracker tracker, String fileName) {
        Tracker t = tracker == null ? null : tracker.state;
        if (t == null || fileName == null) return INVALID_ARGUMENT;
        synchronized (t) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8)) {
                w.write(MEMORY_HEADER + "\n");
                for (Map.Entry<Long, Entry> me : t.memory.entrySet())
                    for (float[] template : me.getValue().templates)
                        w.write(me.getKey() + "\t" + me.getValue().name + "\t" + Base64.getEncoder().encodeToString(toBytes(template)) + "\n");
                return FSDKE_OK;
            } catch (Exception e) {
                return IO_ERROR;
            }
        }
    }

    public static int LoadTrackerMemoryFromFile(HTracker tracker, String fileName) {
        if (tracker == null || fileName == null) return INVALID_ARGUMENT;
        if (!new File(fileName).isFile()) return FILE_NOT_FOUND;
        Tracker t = new Tracker();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8))) {
            String line = r.readLine();
            if (line == null || !line.equals(MEMORY_HEADER)) return BAD_FILE_FORMAT;
            Map<Long, Long> section = new HashMap<Long, Long>();  // ID in file -> ID in memory
            while ((line = r.readLine()) != null) {
                if (line.isEmpty()) continue;
                if (line.equals(MEMORY_HEADER)) {
                    section.clear();
                    continue;
                }
                String[] parts = line.split("\t", -1);
                if (parts.length != 3 || parts[1].isEmpty()) return BAD_FILE_FORMAT;
                long fileId = Long.parseLong(parts[0]);
                float[] template = fromBytes(Base64.getDecoder().decode(parts[2]));
                if (template == null) return BAD_FILE_FORMAT;
                Long id = section.get(fileId);
                if (id == null) {
                    Entry clash = t.memory.get(fileId);
                    id = clash == null || clash.name.equals(parts[1]) ? fileId : t.maxId() + 1;
                    section.put(fileId, id);
                }
                Entry e = t.memory.get(id);
                if (e == null) t.memory.put(id, e = new Entry(parts[1]));
                e.templates.add(template);
            }
        } catch (Exception e) {
            return BAD_FILE_FORMAT;
        }
        t.nextId = t.maxId() + 1;
        tracker.state = t;
        return FSDKE_OK;
    }

    // ---- internals ----

    private static final class Face {
        int x, y, w, h;           // bounding box in image pixels
        float[] template;         // unit vector (or zeros for a flat face)
        float eyesOpen, liveness;
        long id;
        int age;                  // consecutive frames seen under this ID
    }

    private static final class Entry {
        String name;
        final List<float[]> templates = new ArrayList<float[]>();

        Entry(String name) { this.name = name; }

        float similarity(float[] template) {
            float best = 0;
            for (float[] t : templates) best = Math.max(best, FSDK.similarity(t, template));
            return best;
        }
    }

    private static final class Tracker {
        private static final String[] FLAGS = {"RecognizeFaces", "DetectFacialFeatures", "ContinuousVideoFeed",
                "HandleArbitraryRotations", "DetermineFaceRotationAngle", "DetectGender", "DetectExpression",
                "DetectLiveness", "KeepFaceImages", "DetectAge", "DetectAngles", "SmoothAttributeLiveness"};
        private static final String[] NUMBERS = {"Threshold", "Threshold2", "ThresholdFeed", "MemoryLimit",
                "RecognitionPrecision", "InternalResizeWidth", "FaceDetectionThreshold", "LivenessFramesCount"};
        final Map<String, String> params = new HashMap<String, String>();
        final LinkedHashMap<Long, Entry> memory = new LinkedHashMap<Long, Entry>();  // named IDs
        final LinkedHashMap<Long, float[]> recent = new LinkedHashMap<Long, float[]>();  // unnamed IDs gone from view
        final Set<Long> locked = new HashSet<Long>();
        List<Face> previous = new ArrayList<Face>();
        long nextId = 1;

        Tracker() {
            params.put("RecognizeFaces", "true");
            params.put("DetectLiveness", "false");
            params.put("DetectExpression", "false");
            params.put("Threshold", "0.992");
            params.put("MemoryLimit", "2150");
            params.put("InternalResizeWidth", "100");
            params.put("LivenessFramesCount", "5");
        }

        static boolean acceptable(String name, String value) {
            for (String f : FLAGS) if (f.equals(name)) return value.equals("true") || value.equals("false");
            for (String n : NUMBERS) {
                if (n.equals(name)) {
                    try {
                        return Double.parseDouble(value) >= 0;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            }
            return false;
        }

        boolean flag(String name) { return "true".equals(params.get(name)); }

        double number(String name) { return Double.parseDouble(params.get(name)); }

        Face current(long id) {
            for (Face f : previous) if (f.id == id) return f;
            return null;
        }

        boolean known(long id) { return current(id) != null || memory.containsKey(id) || recent.containsKey(id); }

        long maxId() {
            long max = 0;
            for (long id : memory.keySet()) max = Math.max(max, id);
            return max;
        }

        int templateCount() {
            int n = 0;
            for (Entry e : memory.values()) n += e.templates.size();
            return n;
        }

        void feed(List<Face> faces) {
            double threshold = number("Threshold");
            boolean recognize = flag("RecognizeFaces");
            Set<Long> used = new HashSet<Long>();
            Set<Face> continued = new HashSet<Face>();
            for (Face f : faces) {
                Face best = null;
                double bestOverlap = 0.3;
                for (Face p : previous) {
                    double o = overlap(f, p);
                    if (o > bestOverlap && !used.contains(p.id)) { best = p; bestOverlap = o; }
                }
                if (best != null) {
                    f.id = best.id;
                    f.age = best.age + 1;
                    used.add(f.id);
                    continued.add(best);
                    if (recognize && !memory.containsKey(f.id) && !locked.contains(f.id)) {
                        long named = bestMatch(memory, f.template, threshold, used);
                        if (named != 0) { used.remove(f.id); f.id = named; used.add(named); }
                    }
                    continue;
                }
                long id = recognize ? bestMatch(memory, f.template, threshold, used) : 0;
                if (id == 0 && recognize) {
                    Map<Long, Entry> seen = new LinkedHashMap<Long, Entry>();
                    for (Map.Entry<Long, float[]> r : recent.entrySet()) {
                        Entry e = new Entry("");
                        e.templates.add(r.getValue());
                        seen.put(r.getKey(), e);
                    }
                    id = bestMatch(seen, f.template, threshold, used);
                }
                if (id == 0) id = nextId;
                nextId = Math.max(nextId, id + 1);
                recent.remove(id);
                f.id = id;
                f.age = 1;
                used.add(id);
            }
            for (Face p : previous) {
                if (!continued.contains(p) && !used.contains(p.id) && !memory.containsKey(p.id)) {
                    recent.put(p.id, p.template);
                    if (recent.size() > 32) recent.remove(recent.keySet().iterator().next());
                }
            }
            previous = faces;
        }

        private static long bestMatch(Map<Long, Entry> entries, float[] template, double threshold, Set<Long> used) {
            long id = 0;
            double best = threshold;
            for (Map.Entry<Long, Entry> e : entries.entrySet()) {
                double s = e.getValue().similarity(template);
                if (s >= best && !used.contains(e.getKey())) { best = s; id = e.getKey(); }
            }
            return id;
        }

        private static double overlap(Face a, Face b) {
            int ix = Math.max(0, Math.min(a.x + a.w, b.x + b.w) - Math.max(a.x, b.x));
            int iy = Math.max(0, Math.min(a.y + a.h, b.y + b.h) - Math.max(a.y, b.y));
            double inter = (double) ix * iy;
            return inter / ((double) a.w * a.h + (double) b.w * b.h - inter);
        }
    }

    private static boolean valid(HImage image) {
        return image != null && image.rgb != null;
    }

    private static void set(HImage image, int width, int height, int[] rgb) {
        image.width = width;
        image.height = height;
        image.rgb = rgb;
    }

    private static int put(String value, String[] out, long maxSizeInBytes) {
        if (value.getBytes(StandardCharsets.UTF_8).length + 1 > maxSizeInBytes) return INSUFFICIENT_BUFFER_SIZE;
        if (out.length == 0) return INVALID_ARGUMENT;
        out[0] = value;
        return FSDKE_OK;
    }

    private static String attributeValue(String name, Face f) {
        if (name.equalsIgnoreCase("Liveness")) return String.format(Locale.ROOT, "Liveness=%.4f", f.liveness);
        if (name.equalsIgnoreCase("Expression")) return String.format(Locale.ROOT, "Smile=0;EyesOpen=%.4f", f.eyesOpen);
        return null;
    }

    private static int trackerFeatures(HTracker tracker, long id, FSDK_Features features, boolean all) {
        Tracker t = tracker == null ? null : tracker.state;
        if (t == null || features == null) return INVALID_ARGUMENT;
        synchronized (t) {
            Face f = t.current(id);
            if (f == null) return ID_NOT_FOUND;
            fillFeatures(f, features, all);
            return FSDKE_OK;
        }
    }

    private static void fillFeatures(Face f, FSDK_Features features, boolean all) {
        double d = f.w / 2.88, cx = f.x + f.w / 2.0, ey = f.y + 0.99 * d;
        for (int i = 0; i < features.features.length; i++) {
            if (features.features[i] == null) features.features[i] = new TPoint();
            if (i > 1 && !all) continue;
            TPoint p = features.features[i];
            p.x = (int) Math.round(i == 0 ? cx - d / 2 : i == 1 ? cx + d / 2 : cx);
            p.y = (int) Math.round(i < 2 ? ey : f.y + f.h / 2.0);
        }
    }

    /** Finds the faces (see the top comment), largest first, with their measures. */
    private static List<Face> detect(HImage image, int internalResizeWidth) {
        int w = image.width, h = image.height;
        int[] lum = new int[w * h];
        for (int i = 0; i < lum.length; i++) {
            int c = image.rgb[i];
            lum[i] = (77 * ((c >> 16) & 255) + 150 * ((c >> 8) & 255) + 29 * (c & 255)) >> 8;
        }
        int minSize = internalResizeWidth > 0 && internalResizeWidth < w ? (int) Math.ceil((double) MIN_FACE * w / internalResizeWidth) : MIN_FACE;
        List<Face> faces = new ArrayList<Face>();
        boolean[] seen = new boolean[w * h];
        int[] queue = new int[w * h];
        for (int start = 0; start < lum.length; start++) {
            if (seen[start] || lum[start] < FACE_LUMA) continue;
            int head = 0, tail = 0, x0 = w, y0 = h, x1 = -1, y1 = -1;
            queue[tail++] = start;
            seen[start] = true;
            while (head < tail) {
                int p = queue[head++], px = p % w, py = p / w;
                x0 = Math.min(x0, px); x1 = Math.max(x1, px);
                y0 = Math.min(y0, py); y1 = Math.max(y1, py);
                int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && lum[q] >= FACE_LUMA) { seen[q] = true; queue[tail++] = q; }
                }
            }
            int bw = x1 - x0 + 1, bh = y1 - y0 + 1;
            if (bw < minSize || bh < minSize || tail < 0.4 * bw * bh || bw > 2 * bh || bh > 2 * bw) continue;
            Face f = new Face();
            f.x = x0; f.y = y0; f.w = bw; f.h = bh;
            measure(f, lum, w);
            faces.add(f);
        }
        faces.sort((a, b) -> Integer.compare(b.w * b.h, a.w * a.h));
        return faces;
    }

    /** Computes template, eyes-open and liveness of a face box. */
    private static void measure(Face f, int[] lum, int imageWidth) {
        // integral image of the box: sum[(y)(w+1)+x] = sum of lum over [0,x) x [0,y)
        int bw = f.w, bh = f.h;
        double[] sum = new double[(bw + 1) * (bh + 1)];
        double[] sq = new double[(bw + 1) * (bh + 1)];
        for (int y = 0; y < bh; y++) {
            double row = 0, rowSq = 0;
            for (int x = 0; x < bw; x++) {
                double v = lum[(f.y + y) * imageWidth + f.x + x];
                row += v;
                rowSq += v * v;
                sum[(y + 1) * (bw + 1) + x + 1] = sum[y * (bw + 1) + x + 1] + row;
                sq[(y + 1) * (bw + 1) + x + 1] = sq[y * (bw + 1) + x + 1] + rowSq;
            }
        }
        double bandTop = 0.25 * bh, bandBottom = 0.45 * bh;
        double bandArea = (bandBottom - bandTop) * bw, restArea = bw * bh - bandArea;
        double band = area(sum, bw, 0, bandTop, bw, bandBottom);
        double rest = area(sum, bw, 0, 0, bw, bh) - band;
        double restSq = area(sq, bw, 0, 0, bw, bh) - area(sq, bw, 0, bandTop, bw, bandBottom);
        double mean = rest / restArea;
        double std = Math.sqrt(Math.max(0, restSq / restArea - mean * mean));
        f.eyesOpen = mean <= 0 ? 0 : (float) Math.min(1, Math.max(0, (band / bandArea) / mean));
        f.liveness = mean <= 0 ? 0 : (float) Math.min(1, 2 * std / mean);
        float[] t = new float[GRID * GRID];
        double cw = (double) bw / GRID, avg = 0;
        for (int gy = 0; gy < GRID; gy++) {
            double top = gy < 2 ? gy * bandTop / 2 : bandBottom + (gy - 2) * (bh - bandBottom) / (GRID - 2);
            double bottom = gy < 2 ? (gy + 1) * bandTop / 2 : bandBottom + (gy - 1) * (bh - bandBottom) / (GRID - 2);
            for (int gx = 0; gx < GRID; gx++) {
                t[gy * GRID + gx] = (float) (area(sum, bw, gx * cw, top, (gx + 1) * cw, bottom) / (cw * (bottom - top)));
                avg += t[gy * GRID + gx];
            }
        }
        avg /= t.length;
        double norm = 0;
        for (int i = 0; i < t.length; i++) { t[i] -= avg; norm += t[i] * t[i]; }
        norm = Math.sqrt(norm);
        for (int i = 0; i < t.length; i++) t[i] = norm < 1e-6 ? 0 : (float) (t[i] / norm);
        f.template = t;
    }

    /** Exact sum over the continuous rectangle [x0,x1) x [y0,y1) (bilinear in the integral image). */
    private static double area(double[] s, int bw, double x0, double y0, double x1, double y1) {
        return at(s, bw, x1, y1) - at(s, bw, x0, y1) - at(s, bw, x1, y0) + at(s, bw, x0, y0);
    }

    private static double at(double[] s, int bw, double x, double y) {
        int ix = Math.min((int) x, bw - 1), iy = Math.min((int) y, s.length / (bw + 1) - 2);
        double fx = x - ix, fy = y - iy;
        int r = bw + 1;
        return s[iy * r + ix] * (1 - fx) * (1 - fy) + s[iy * r + ix + 1] * fx * (1 - fy)
                + s[(iy + 1) * r + ix] * (1 - fx) * fy + s[(iy + 1) * r + ix + 1] * fx * fy;
    }

    private static float similarity(float[] a, float[] b) {
        if (a == null || b == null || a.length != b.length) return 0;
        double dot = 0;
        for (int i = 0; i < a.length; i++) dot += a[i] * b[i];
        return (float) Math.max(0, Math.min(1, dot));
    }

    private static byte[] toBytes(float[] template) {
        ByteBuffer b = ByteBuffer.allocate(TEMPLATE_SIZE);
        b.put(new byte[]{'F', 'S', 'T', '1'});
        for (float v : template) b.putFloat(v);
        return b.array();
    }

    private static float[] fromBytes(byte[] bytes) {
        if (bytes.length != TEMPLATE_SIZE || bytes[0] != 'F' || bytes[1] != 'S' || bytes[2] != 'T' || bytes[3] != '1') return null;
        ByteBuffer b = ByteBuffer.wrap(bytes, 4, TEMPLATE_SIZE - 4);
        float[] t = new float[GRID * GRID];
        for (int i = 0; i < t.length; i++) t[i] = b.getFloat();
        return t;
    }
}
