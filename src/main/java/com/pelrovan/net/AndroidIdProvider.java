/*
 * Supplies a device ID string kept in a text file on external storage. The constructor reads the
 * file and, when it is missing, unreadable or empty, builds an ID from the system ANDROID_ID and
 * build fields and writes it back. getId returns a static field, so the latest constructor's value
 * serves all instances.
 */
package com.pelrovan.net;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class AndroidIdProvider {
    Context context;
    private static String androidId = "";

    public AndroidIdProvider(Context context) {
        this.context = context;

        androidId = readStoredId();
        if (androidId.equals("")) {
            androidId = generateId();
            writeStoredId(androidId);

        }
    }

    private String readStoredId() {
        StringBuilder text = new StringBuilder();
        String id = "";
        // Fixed absolute path; any read failure is swallowed and returned as "", which makes the
        // constructor generate and rewrite the ID.
        File file = new File("/mnt/sdcard/", "AndroidID.txt");
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            // A newline is appended after every line and trimmed at the end, so an ID written as
            // "abc" reads back as "abc".
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            id = text.toString().trim();
        } catch (Exception e) {
        }
        return id;
    }

    private void writeStoredId(String id) {
        File file = new File("/mnt/sdcard/", "AndroidID.txt");
        // getBytes uses the platform default charset. Write failures are silently dropped, so the
        // file stays absent and the next construction regenerates the ID.
        byte[] idToStore = id.getBytes();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(idToStore);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    public String generateId() {
        // Prefixing "" turns a null ANDROID_ID into the text "null" instead of throwing.
        String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The result is deterministic for a given device. The high 64 bits come from the int sum
        // of two String hashes, which can wrap before widening. The low bits are PRODUCT's hash
        // shifted up 32 and ORed with MODEL's hash.
        UUID deviceUUID = new UUID(androidId.hashCode() + Build.MANUFACTURER.hashCode(), (long) Build.PRODUCT.hashCode() << 32 | Build.MODEL.hashCode());
        return deviceUUID.toString();
    }

    public String getId() {
        return androidId;

    }
}
