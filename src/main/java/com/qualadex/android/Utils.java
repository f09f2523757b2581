/*
 * Static helpers for the app: hashing and hex or HMAC encoding, SQL IN-clause building, image
 * caching on external storage, deeplink building and parsing, answer checking and flashcard
 * shuffling, device and app reports, and navigation into fragments and dialogs. Image caching
 * links getImagePathIfExists, verifyImageDownloaded and downloadImage through a cache file named
 * by the SHA-1 of the image URL. createDeeplinkUri writes deeplinks that isDeeplinkUri and
 * getNavigationItemAssetFromUri read back, so all three must agree on scheme, host and the numeric
 * vendor segment. SupportEmailIntentBuilder joins getAppAndDeviceInfo with saveScreenshot and
 * saveImage into one support email intent. Apart from two constants, the class keeps no shared
 * state.
 */
package com.qualadex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.util.Hex;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.text.WordUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Utils {
    /**
     * Store app package name, exposed for callers; no method in this class reads it.
     */
    public static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";
    /**
     * Fixed count of 70 exposed for callers; no method in this class reads it.
     */
    public static final int sqliteArgsLimit = 70;

    // **
    // STATIC METHODS
    // **
    public static String SHA1(String text) {
        // Starts as the input so that a hashing failure returns the original text rather than
        // null.
        String digestString = text;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash;
            // ISO-8859-1 encodes one byte per char, so the byte array's length equals
            // text.length() and the whole string is hashed; chars outside that charset are
            // replaced before hashing.
            md.update(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
            sha1hash = md.digest();
            // Gives 40 lowercase hex chars, because SHA-1 yields 20 bytes and convertToHex writes
            // two chars per byte.
            digestString = convertToHex(sha1hash);
        }
        catch(Exception e) {
            Debug.e(e);
        }

        Debug.v(digestString);
        return digestString;
    }

    /**
     * Joins the parts with no separator; each part is appended with StringBuilder.append(Object),
     * so a null part shows up as the text "null".
     */
    public static String buildString(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String format(String format, Object... args) {
        // Uses the device's default locale, so number formatting such as the decimal separator
        // follows the user's settings.
        return String.format(Locale.getDefault(), format, args);
    }

    public static boolean canReadFromExternalStorage() {
        boolean result;
        String state = Environment.getExternalStorageState();

        // Read access only needs the volume to be mounted, so the read-only mounted state also
        // counts as readable.
        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) || state.equals(Environment.MEDIA_MOUNTED)) {
            result = true;
        }
        else {
            result = false;
        }

        Debug.v("Media mounted: %b", result);

        return result;
    }

    public static boolean canWriteToExternalStorage() {
        String state = Environment.getExternalStorageState();
        // Writing needs a fully mounted volume; the read-only state is rejected here, unlike in
        // canReadFromExternalStorage.
        boolean result = state.equals(Environment.MEDIA_MOUNTED);
        Debug.v("Media mounted: %b", result);
        return result;
    }

    public static String capitalize(String input) {
        // Null and empty inputs both map to an empty string, so callers never get null back.
        if (input == null || input.length() == 0) {
            return "";
        }

        char c = input.charAt(0);

        // Returns the same instance when the first char is already uppercase; the rest of the
        // string is never touched, so "aBC" becomes "ABC" and "Abc" stays as it is.
        if (Character.isUpperCase(c)) {
            return input;
        }

        return Character.toUpperCase(c) + input.substring(1);
    }

    public static void checkOnWorkerThread() {
        // Throws when the caller is on the main looper; helpers that do blocking I/O can call this
        // first to enforce that.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Should only be called from Worker Thread.");
        }
    }

    private static int convertARGBComponentToRGB(int color, int background, float alpha) {
        // Linear blend of one channel: alpha 1 keeps the color, alpha 0 keeps the background.
        return Math.round(background * (1.0f - alpha) + color * alpha);
    }

    @ColorInt
    public static int convertARGBToRGB(@ColorInt final int color_argb, @ColorInt final int background) {
        // Alpha is scaled from 0..255 into 0..1; for example alpha 128 gives about 0.502, and red
        // 255 over a red-0 background blends to round(255 * 0.502) = 128.
        float a = Color.alpha(color_argb) / 255.0f;

        // The output is always fully opaque, because the transparency has already been baked into
        // each channel against the background.
        return Color.argb(255,
                          convertARGBComponentToRGB(Color.red(color_argb), Color.red(background), a),
                          convertARGBComponentToRGB(Color.green(color_argb), Color.green(background), a),
                          convertARGBComponentToRGB(Color.blue(color_argb), Color.blue(background), a));
    }

    /**
     * Example with delimiter '_': "foo_bar_baz" goes through capitalizeFully to "Foo_Bar_Baz",
     * loses its delimiters to become "FooBarBaz", and ends as "fooBarBaz". Null or empty input is
     * returned unchanged.
     */
    public static String convertToCamelcase(@Nullable String value, char delimiter) {
        Debug.v("string: '%s', delimiter: '%s'", value, delimiter);

        String result = value;

        if (!TextUtils.isEmpty(value)) {
            // Word Utils used to put first letter as uppercase
            result = WordUtils.capitalizeFully(value, delimiter);

            // Remove delimiter
            result = result.replaceAll(Character.toString(delimiter), "");

            // Lowercase first character
            if (!TextUtils.isEmpty(result)) {
                result = Character.toString(result.charAt(0)).toLowerCase() + result.substring(1);
            }
        }

        Debug.v("result: %s", result);
        return result;
    }

    private static String convertToHex(byte[] data) {
        // Writes each byte as two lowercase hex digits, high nibble first; for example 0x3F
        // becomes "3f" and 0x0A becomes "0a".
        StringBuilder buf = new StringBuilder();

        for (byte aData : data) {
            // The unsigned shift and the 0x0F mask pick the high nibble even when the byte is
            // negative, since Java bytes are signed.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // The do-while runs exactly twice per byte: first with the high nibble, then with the
            // low nibble assigned at the end of the first pass.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = aData & 0x0F;
            } while ((two_halfs++) < 1);
        }

        return buf.toString();
    }

    @NonNull
    public static Uri createDeeplinkUri(@NonNull NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        StringBuilder path = new StringBuilder();

        // Scheme
        path.append("https");
        path.append("://");

        // Server
        path.append("app.vendor.example");

        // Path
        path.append("/deeplinks/");
        // This numeric segment must match one of the prefixes accepted by isDeeplinkUri, or the
        // generated link is not recognised as a deeplink.
        path.append(965029773);
        path.append("/");
        path.append(navigationItem.getNavigationDestination());

        // Resource ID
        if (navigationItem.getResourceId() != 0) {
            path.append("/");
            path.append(navigationItem.getResourceId());
        }

        Uri uri = Uri.parse(path.toString());

        Debug.v("uri: %s", uri);
        return uri;
    }

    @NonNull
    public static Document createJsoupDocument(@Nullable String html) {
        // A null input is parsed as an empty string, so the method always returns a document.
        Document document = Jsoup.parse(html != null ? html : "");
        Document.OutputSettings settings = new Document.OutputSettings();
        // Without pretty printing, the html() output keeps the input's whitespace, so text that is
        // re-serialized looks as it did before.
        settings.prettyPrint(false); // Do not add extra newlines or tabs
        document.outputSettings(settings);
        return document;
    }

    /**
     * Collects the ids of selected answers in list order; for example, if the answers with ids 4,
     * 7 and 9 have only 4 and 9 selected, the result is {4, 9}. If none are selected it returns an
     * empty array, not null.
     */
    public static int[] createSelectedAnswersIds(@NonNull ArrayList<AnswerAsset> answers) {
        Debug.v();

        ArrayList<Integer> answerIds = new ArrayList<>();

        for (AnswerAsset answer : answers) {
            if (answer.isSelected()) {
                answerIds.add(answer.getId());
            }
        }

        final int selectedAnswersLength = answerIds.size();

        int[] selectedAnswerIds = new int[selectedAnswersLength];

        for (int i = 0; i < selectedAnswersLength; i++) {
            selectedAnswerIds[i] = answerIds.get(i);
        }

        return selectedAnswerIds;
    }

    /**
     * Converts each id to its decimal string to serve as bound arguments for the placeholders
     * built by createSelectionQuery; a null input gives null.
     */
    public static String[] createSelectionArgsQuery(int[] ids) {
        Debug.v();

        String[] result = null;

        if (ids != null) {
            int idsLength = ids.length;

            result = new String[idsLength];

            for (int i = 0; i < idsLength; i++) {
                result[i] = String.valueOf(ids[i]);
            }
        }

        return result;
    }

    /**
     * Example: column "id" with ids {4, 7, 9} yields "id IN (?,?,?)", which pairs with the
     * {"4","7","9"} array from createSelectionArgsQuery. Null ids or a null column give null, and
     * an empty array gives "id IN ()".
     */
    public static String createSelectionQuery(String column, int[] ids) {
        Debug.v();

        String result = null;

        if (ids != null && column != null) {
            StringBuilder builder = new StringBuilder();

            // Start query
            builder.append(column);
            builder.append(" IN ");
            builder.append("(");

            int idsLength = ids.length;

            for (int i = 0; i < idsLength; i++) {
                // Add each id
                if (i > 0) {
                    builder.append(",");
                }

                builder.append("?");
            }

            // Close query
            builder.append(")");

            result = builder.toString();
        }

        return result;
    }

    public static boolean deleteFile(String path) {
        boolean result = false;

        // The delete only runs when external storage is writable, whatever volume the path is on;
        // otherwise the method reports false.
        if (path != null && Utils.canWriteToExternalStorage()) {
            Debug.v("Deleting file: %s", path);

            File file = new File(path);
            result = file.delete();
        }

        return result;
    }

    @VisibleForTesting
    @WorkerThread
    public static boolean downloadImage(@NonNull Context context, @NonNull String url) {
        // Runs the network request on the calling thread and returns only its success flag, hence
        // the worker-thread requirement.
        return new NetworkClient.Builder(context).setUrl(url).setType(NetworkClient.Type.Bitmap).buildAndRunSynchronously().successful;
    }

    /**
     * Gives "yyyy-MM-dd" for dates, or that pattern followed by "'T'HH:mm:ss" for date-times, with
     * no zone suffix in either case; inUTC decides which zone the fields are rendered in.
     */
    public static String formatCalendarAsISO8601(Calendar calendar, boolean inUTC, boolean isDate) {
        String format = "yyyy-MM-dd";

        if (!isDate) {
            format += "'T'HH:mm:ss";
        }

        TimeZone tz = null; // By default will be local device time.

        if (inUTC) {
            tz = TimeZone.getTimeZone("UTC");
        }

        String result = DateFormatUtils.format(calendar, format, tz);

        Debug.v("Formatted date: %s", result);

        return result;
    }

    /**
     * Returns an empty string unless a category is given and the product variable turning on
     * category names is set.
     */
    @NonNull
    public static String generateCategoryPathString(@NonNull Context context, CategoryAsset category) {
        String result = "";

        // Check if user wants to see the category path
        if (category != null && AssetHelper.loadProductVar(context, context.getString(R.string.include_category_names), false)) {
            StringBuilder sb = new StringBuilder(category.getName());

            // Recurse through parent categories
            int parentId = category.getParentCategoryId();

            // Walks up the parent chain until a parent id of 0 or a category that can't be loaded;
            // each ancestor is put in front, so a leaf with two ancestors reads "Root -> Middle ->
            // Leaf".
            while (parentId != 0) {
                category = AssetHelper.loadCategory(context.getContentResolver(), parentId, false, false);

                if (category == null) {
                    break;
                }

                sb.insert(0, category.getName() + " -> ");

                // Retrieve parent of parent category
                parentId = category.getParentCategoryId();
            }

            // The "<br>" tags mean the string is meant to be rendered as HTML.
            result = "Category Path:<br><br>" + sb.toString();
        }

        return result;
    }

    /*
     *  Hex encoded HMAC with SHA256
     */
    @Nullable
    private static String generateHexDigestHMAC256Signature(@NonNull String key, @NonNull String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] output = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Hex.bytesToStringLowercase(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    public static Activity getActivity(@NonNull Context context) {
        Debug.v();

        // Unwraps nested ContextWrapper layers until an Activity turns up; once the chain reaches
        // a context that is not a wrapper, there is no Activity and the method returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }

        return null;
    }

    public static String getAppAndDeviceInfo(@NonNull Context context) {
        // When no user can be loaded, the owned packages and email fall back to empty strings, and
        // the report is still built.
        int userId = UserHelper.getActiveUser(context);
        UserAsset user = AssetHelper.loadUser(context, userId);
        String packages = (user == null) ? "" : UserHelper.getOwnedPackagesString(context, user);
        String deviceName = getDeviceName();
        int version = Build.VERSION.SDK_INT;
        int battery = getBatteryLevel(context);
        int memory = getMemoryUsage(context);
        String email = (user == null) ? "" : user.getEmail();

        // Format the string for readability
        String description = String.format(Locale.getDefault(), "<p>%s %s %s<br>%s %s<br>%s %s<br>%s %d<br>%s %d%%<br>%s %d%%<br>%s %s<br>%s %s<br>%s<br></p>",
                context.getString(R.string.app),                 // "App"
                com.qualadex.android.model.App.getInstance(context).getProductName(),
                getAppVersionString(),
                context.getString(R.string.upgrades),            // "Upgrades"
                packages,
                context.getString(R.string.device),              // "Device"
                deviceName,
                context.getString(R.string.api),                 // "API"
                version,
                context.getString(R.string.battery_level),       // "Battery Level"
                battery,
                context.getString(R.string.memory_usage),        // "Memory Usage"
                memory,
                context.getString(R.string.contact_us_account),  // "Account"
                email,
                context.getString(R.string.user_id),             // "User ID"
                userId,
                PermissionHelper.getUserPermissionsSettings(context));

        return description;
    }

    /**
     * Returns the first install time in whole seconds since the epoch, or 0 if the package info
     * can't be read.
     */
    public static long getAppInstallTime(@NonNull Context context) {
        try {
            long installTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .firstInstallTime;

            // Convert to second
            installTime = installTime / 1000;

            return installTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @NonNull
    public static String getAppVersionString() {
        // The version is a fixed literal, so it has to be edited by hand whenever the app version
        // changes.
        return "6.40.5694";
    }

    /**
     * Maps each asset to its id in list order; a null list gives an empty array, so callers never
     * receive null.
     */
    public static int[] getAssetIdsArray(ArrayList<? extends BaseAsset> assets) {
        Debug.v();

        int count = 0;
        int[] assetIds = null;

        if (assets != null) {
            count = assets.size();
            assetIds = new int[count];

            for (int i=0; i<count; i+=1) {
                BaseAsset asset = assets.get(i);
                assetIds[i] = asset.getId();
            }
        }
        else {
            assetIds = new int[0];
        }

        return assetIds;
    }

    /**
     * Reads "duration" as a string and parses it as a double; for example "12.9" is cut to 12
     * seconds, giving 12000 ms. A null element, a missing field or an unparsable value all end in
     * the catch and return 0.
     */
    public static long getAttachmentDurationMillis(@Nullable JsonElement jsonElement) {
        // The duration is read in seconds from the "duration" field of the attachment metadata.
        long result = 0;

        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            double doubleDuration = Double.parseDouble(jsonObject.get("duration").getAsString());
            long millis = (long) doubleDuration;
            result = TimeUnit.SECONDS.toMillis(millis);
        }
        catch(Exception e) {
            Debug.v(e);
        }

        return result;
    }

    public static String getAttachmentDurationString(@Nullable JsonElement jsonElement) {
        long millis = getAttachmentDurationMillis(jsonElement);
        return getAttachmentDurationString(millis);
    }

    public static int getBatteryLevel(Context context) {
        // Passing a null receiver registers nothing; it just returns the current sticky battery
        // broadcast.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50% if the level is not known
        if(level == -1 || scale == -1) {
            return 50;
        }

        // Level over scale as a whole percentage, truncated; for example level 45 with scale 100
        // gives 45, and 7 of 15 gives 46.
        return (int)(((float)level / (float)scale) * 100.0f);
    }

    /**
     * Example: manufacturer "abc" with model "Z1" gives "Abc Z1", while model "abc Z1" already
     * starts with the manufacturer and gives "Abc Z1" without repeating it. Missing values are
     * treated as empty.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;

        if (manufacturer == null) {
            manufacturer = "";
        }

        String model = Build.MODEL;

        if (model == null) {
            model = "";
        }

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    @Nullable
    public static File getExternalStorageImageDirectory(@NonNull Context context) {
        // The app-specific "images" directory on external storage; it is null when that storage is
        // not available.
        File mediaStorageDir = context.getExternalFilesDir("images");

        if (mediaStorageDir == null) {
            return null;
        }

        // mkdirs returns false when the directory already exists, so its result is only logged and
        // the directory is returned either way.
        boolean dirCreated = mediaStorageDir.mkdirs();
        boolean canWrite = mediaStorageDir.canWrite();

        Debug.v("Dir created: %b, can write: %b", dirCreated, canWrite);

        return mediaStorageDir;
    }

    /**
     * Subscription users always get an empty list; other users get the ids parsed from a JSON
     * array product variable, so "[3,7]" gives [3, 7]. A missing or unparsable value also gives an
     * empty list.
     */
    @NonNull
    public static List<Integer> getHiddenNavItemIdsTieredUsers(@NonNull Context context) {
        List<Integer> navigationItemIds = new ArrayList<>();

        String hiddenNavItemIdsTieredUsersString = AssetHelper.loadProductVar(context, context.getString(R.string.hiddenNavItemIdsTieredUsers), null);

        if (hiddenNavItemIdsTieredUsersString != null && !UserHelper.isSubscriptionUser(context)) {
                // Access restriction if user is "In-App Purchase" or "Not Active", else no restriction
                try {
                    Type type = new TypeToken<List<Integer>>(){}.getType();
                    Gson gson = new Gson();
                    navigationItemIds = gson.fromJson(hiddenNavItemIdsTieredUsersString, type);
                } catch (Exception ex) {
                    // Keep the empty list if the value can not be parsed
                }
        }

        return navigationItemIds;
    }

    @Nullable
    public static String getImagePathIfExists(@NonNull Context context, @Nullable String url, boolean addScheme) {
        String result = null;

        if (!TextUtils.isEmpty(url) && canReadFromExternalStorage()) {
            // Generate unique image name.
            String imageName = Utils.SHA1(url);
            Debug.v("Checking for image %s in external storage", imageName);

            File file = Utils.getExternalStorageImageDirectory(context);

            if (file != null) {
                File imageFile = new File(file.getPath(), imageName);

                if (imageFile.exists()) {
                    result = (addScheme ? "file://" : "") + imageFile.getPath();
                }
            }
        }

        Debug.v(result);

        return result;
    }

    @NonNull
    public static String getImagePathWithUrlAsDefault(@NonNull Context context, @NonNull String url) {
        String result;

        String path = Utils.getImagePathIfExists(context, url, true);

        if (path != null) {
            result = path;
        }
        else {
            result = url;
        }

        return result;
    }

    /** Gets an attachment image url path if it exists on external storage, if not, returns the url
     *
     * @param type 0 is thumbnail size image
     * @param type 1 is full default size image
     */
    @Nullable
    public static String getImagePreviewUrl(@NonNull Context context, @NonNull AttachmentAsset attachment, int type) {
        String result = null;

        // Any type other than 0 or 1 matches no case and leaves the result null, so the method
        // returns null.
        switch (type) {
            case 0: {
                if( !TextUtils.isEmpty(attachment.getSmallCustomPreviewUrl())) {
                    result = attachment.getSmallCustomPreviewUrl();
                }
                else {
                    // Default
                    result = attachment.getSmallContentUrl();
                }
                break;
            }
            case 1: {
                if( !TextUtils.isEmpty(attachment.getLargeCustomPreviewUrl())) {
                    result = attachment.getLargeCustomPreviewUrl();
                }
                else {
                    // Default
                    result = attachment.getLargeContentUrl();
                }
                break;
            }
        }

        // Empty URLs are skipped, so an attachment with no URL at all returns its empty or null
        // value unchanged.
        if (!TextUtils.isEmpty(result)) {
            result = getImagePathWithUrlAsDefault(context, result);
        }

        Debug.v("url: %s", result);

        return result;
    }

    @TargetApi(16)
    public static int getMemoryUsage(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Percentage of total memory that is still available, not memory in use; for example 1.5
        // GB available of 4 GB total gives 37.
        return (int)(memoryInfo.availMem * 100.0f / memoryInfo.totalMem);
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromIntent(@NonNull Intent intent) {
        Debug.v();

        // The intent's data URI is tried first, and the "deeplink" string extra is only read when
        // that gives no supported item.
        NavigationItemAsset navItem = Utils.getNavigationItemAssetFromUri(intent.getData());

        if (navItem == null) {
            // Check for a deeplink in the Intent extras
            BaseBundle extras = intent.getExtras();

            if (extras != null && extras.containsKey("deeplink")) {
                String uriString = extras.getString("deeplink");
                Uri uri = Uri.parse(uriString);
                navItem = Utils.getNavigationItemAssetFromUri(uri);
            }
        }

        return navItem;
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(@Nullable Uri data) {
        Debug.v("data: %s", data);

        NavigationItemAsset navItem = null;

        // Check for a supported deeplink with destination in the Uri
        if (data != null && isDeeplinkUri(data)) {
            // Expected path segments are [deeplinks, vendor, destination, resourceId]; for example
            // "/deeplinks/<vendor>/topic/42?name=X" gives destination "topic", resource 42 and
            // name "X".
            navItem = new NavigationItemAsset();
            navItem.setName(data.getQueryParameter("name"));
            List<String> pathSegments = data.getPathSegments();

            if (pathSegments != null) {
                int size = pathSegments.size();

                if (size > 2) {
                    navItem.setNavigationDestination(pathSegments.get(2));
                }

                if (size > 3) {
                    try {
                        // A non-integer fourth segment is ignored and the item keeps its default
                        // resource id.
                        int resourceId = Integer.parseInt(pathSegments.get(3));
                        navItem.setResourceId(resourceId);
                    } catch (NumberFormatException ex) {
                        // Ignore a resource id that is not an int
                    }
                }
            }

            Debug.v("Deeplink destination: %s, resource: %s", navItem.getNavigationDestination(), navItem.getResourceId());

            // Destinations this build does not know are dropped, so callers see null just as they
            // would for a non-deeplink URI.
            if (!NavigationDestination.isSupported(navItem.getNavigationDestination())) {
                // If destination is not supported by this app version; ignore deep link.
                navItem = null;
            }
        }

        Debug.v("navItem: %s", navItem);
        return navItem;
    }

    @ColorInt
    public static int getNavigationItemColor(@NonNull Context context, @NonNull NavigationItemAsset navigationItem) {
        // The primary color is the fallback when the item has no theme key or the key names no
        // color resource.
        int colorResId = R.color.primary;

        // Retrieve theme color if one was set for navigation item
        String themeColorKey = navigationItem.getThemeColorKey();

        if (!TextUtils.isEmpty(themeColorKey)) {
            // getIdentifier returns 0 for an unknown name, which is the value that stops the theme
            // color being used.
            int themeColorResId = Utils.getResourceColorFromString(context, themeColorKey);

            if (themeColorResId != 0) {
                // Use theme color
                colorResId = themeColorResId;
            }
        }

        return ContextCompat.getColor(context, colorResId);
    }

    public static Intent getRateIntent(Context context) {
        // Opens the app's own store listing through the market: scheme.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    public static int getResourceColorFromString(@NonNull Context context, @NonNull String resourceString) {
        // Looks up a color resource id by name at runtime; it gives 0 when no resource has that
        // name.
        return context.getResources().getIdentifier(resourceString, "color", context.getPackageName());
    }

    public static int getResourceDrawableFromString(@NonNull Context context, @NonNull String resourceString) {
        return context.getResources().getIdentifier(resourceString, "drawable", context.getPackageName());
    }

    @Nullable
    public static String getShareUrl(@NonNull Syncable syncable, @NonNull String shareBaseUrl, @NonNull String shareSecret) {
        String result = null;

        // Generate URL expiration timestamp, 30 days from now
        final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
        // MILLIS_PER_DAY is a long, so the multiplication by 30 happens in long; 2,592,000,000 ms
        // would not fit in an int.
        final long DAYS_30 = MILLIS_PER_DAY * 30;
        long expiration = System.currentTimeMillis() + DAYS_30;

        String resourceType = syncable.getType();

        if (resourceType == null) {
            Debug.v("Resource not supported");
            return null;
        }

        // Generate signature seed (exactly as below)
        StringBuilder sb = new StringBuilder();
        sb.append("expires=");
        sb.append(expiration);
        sb.append("&resource_id=");
        sb.append(syncable.getId());
        sb.append("&resource_type=");
        sb.append(resourceType.toLowerCase());

        // Generate signature for URL
        String signature = Utils.generateHexDigestHMAC256Signature(shareSecret, sb.toString());

        // A null signature means HMAC setup or signing failed, and no unsigned URL is handed back.
        if (signature == null) {
            Debug.v("Signature is null");
            return null;
        }

        // Generate shareable URL
        sb = new StringBuilder();
        sb.append(shareBaseUrl);
        sb.append("?");

        sb.append("expires=");
        sb.append(expiration);
        sb.append("&resource_id=");
        sb.append(syncable.getId());
        sb.append("&resource_type=");
        sb.append(resourceType.toLowerCase());

        sb.append("&signature=");
        sb.append(signature);

        result = sb.toString();

        return result;
    }

    /**
     * Examples: 0 free of 5 gives "<b>5</b> plural"; 3 free of 3 gives "<b>3</b> plural"; 2 free
     * of 5 gives "<b>2</b> <free_of> <b>5</b> plural". The singular text is used only when the
     * bolded count is 1 in the first two forms.
     */
    public static Spanned getStatusText(@NonNull Context context, @NonNull String singularText, @NonNull String pluralText, int countFree, int total) {
        Spanned result;
        Debug.v("available: %d, total: %d", countFree, total);

        if (countFree == 0) {
            result = Html.fromHtml(buildString("<b>", total, "</b> ", (total != 1) ? pluralText : singularText));
        }
        else if(total == countFree){
            result = Html.fromHtml(buildString("<b>", countFree, "</b> ", (countFree != 1) ? pluralText : singularText));
        }
        else {
            result = Html.fromHtml(buildString("<b>", countFree, "</b> ",
                    context.getString(R.string.free_of), " <b>", total, "</b> ", pluralText));
        }

        Debug.v(result);

        return result;
    }

    public static String getTimeRelativeToNow(Context context, long timeInMillis) {
        long now = System.currentTimeMillis();

        // If event happened less than a minute ago, just return "just now"
        if (now - timeInMillis < DateUtils.MINUTE_IN_MILLIS) {
            return context.getResources().getString(R.string.just_now);
        }

        // Abbreviated relative text, such as minutes or hours ago, measured against the same "now"
        // used in the check above.
        CharSequence formattedTime = DateUtils.getRelativeTimeSpanString(timeInMillis, now, DateUtils.FORMAT_ABBREV_RELATIVE);
        return (String) formattedTime;
    }

    /**
     * Stops and returns true as soon as a second correct answer is found; a null list, or one with
     * zero or one correct answers, returns false.
     */
    public static boolean hasMultipleCorrectAnswers(List<AnswerAsset> answers) {
        Debug.v();

        if ( answers != null) {
            boolean correctAnswerHit = false;

            for (AnswerAsset a : answers) {
                if (a.getCorrect()) {
                    if (!correctAnswerHit) {
                        correctAnswerHit = true;
                    }
                    else {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static void hideKeyboard(@NonNull Context context, @Nullable View view) {
        Debug.v();

        // With no view given, the activity's focused view supplies the window token; without
        // either, nothing is hidden.
        if (view == null && context instanceof Activity) {
            view = ((Activity)context).getCurrentFocus();
        }

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * True only for a recognised deeplink whose last path segment is exactly "login".
     */
    public static boolean isAdminLoginDeeplinkUri(@Nullable Uri data) {
        boolean result = false;

        if (data != null) {
            if (isDeeplinkUri(data)) {
                String path = data.getLastPathSegment();

                if ("login".equals(path)) {
                    result = true;
                    Debug.v("Admin login deeplink");
                }
            }
        }

        return result;
    }

    /**
     * Holds int constants; members of an annotation type are implicitly static and final, so they
     * can be used as switch case labels below.
     */
    private @interface QTYPE {
        int NUMERIC_FRACTION = 0;
        int NUMERIC = 1;
        int HOTSPOT = 2;
        int ORDER_RESPONSE = 3;
        int BLANK_TEXT_COMPLETE  = 4;
        int MULTIPLE_CHOICE = 5;
        int SINGLE_CORRECT_SATA = 6;
        int UNKNOWN = -1;
    }

    public static boolean isAnsweredCorrectly(@NonNull Context context, @NonNull FlashcardAsset flashcard) {
        Debug.v();

        boolean isCorrect = false;
        int questionType;
        ArrayList<AnswerAsset> answers = flashcard.getAnswers();

        // A flashcard with no answers is always reported as not correct, whatever its type.
        if (!answers.isEmpty()) {
            String question = flashcard.getQuestionType();
            // The question type text is mapped to a code; any text not listed becomes UNKNOWN,
            // which the answer check treats with the select-all-correct rule.
            switch (question) {
                case "Fractional Numeric Entry":
                    questionType = QTYPE.NUMERIC_FRACTION;
                    break;
                case "Numeric Entry":
                    questionType = QTYPE.NUMERIC;
                    break;
                case "Hotspot":
                    questionType = QTYPE.HOTSPOT;
                    break;
                case "Ordered Response":
                    questionType = QTYPE.ORDER_RESPONSE;
                    break;
                case "Blank Text Completion":
                    questionType = QTYPE.BLANK_TEXT_COMPLETE;
                    break;
                case "Multiple Choice":
                    questionType = QTYPE.MULTIPLE_CHOICE;
                    break;
                case "Single Correct SATA":
                    questionType = QTYPE.SINGLE_CORRECT_SATA;
                    break;
                default:
                    questionType = QTYPE.UNKNOWN;
            }

            switch (questionType) {
                case QTYPE.NUMERIC:
                case QTYPE.NUMERIC_FRACTION:
                    // Numeric types keep the expected value in the first answer only.
                    AnswerAsset answer = answers.get(0);

                    if (answer!=null) {
                        AnswerNumericEntry answerNumericEntry = answer.getAnswerAsNumericEntry();

                        AnswerNumericEntry userNumericEntry = new AnswerNumericEntry();

                        if(flashcard.getFlashcardState() != null) {
                            userNumericEntry = flashcard.getFlashcardState().getRawAnswerDataAsNumericEntry();
                        }

                        // Both numeric types share this case, so the type text is checked again to
                        // pick decimal or fraction comparison; for example "0.5" and "0.5000001"
                        // differ by 1e-7 and pass the 1e-6 tolerance.
                        if ("Numeric Entry".equals(flashcard.getQuestionType())) {
                            isCorrect = answerNumericEntry.hasValidNumericEntryData() &&
                                        userNumericEntry.hasValidNumericEntryData() &&
                                        Math.abs(Double.parseDouble(answerNumericEntry.getNumeric()) - Double.parseDouble(userNumericEntry.getNumeric())) < 0.000001;
                        } else {
                            // Compare the values of both fractions
                            isCorrect = answerNumericEntry.hasValidFractionalEntryData() &&
                                        userNumericEntry.hasValidFractionalEntryData() &&
                                        Math.abs(  (Double.parseDouble(answerNumericEntry.getNumerator()) / Double.parseDouble(answerNumericEntry.getDenominator())) -
                                                (Double.parseDouble(userNumericEntry.getNumerator()) / Double.parseDouble(userNumericEntry.getDenominator()))) < 0.000001;
                        }
                    }
                    break;
                case QTYPE.HOTSPOT:
                    FlashcardState userState = flashcard.getFlashcardState();

                    if (userState != null) {
                        // The stored hotspot answer is checked against the hotspot definition
                        // loaded for this flashcard's id.
                        isCorrect = userState.getRawAnswerDataAsHotspotEntry()
                                .isAnsweredCorrectly(AssetHelper.loadHotspot(context.getContentResolver(), flashcard.getId()));
                    }
                    else {
                        isCorrect = false;
                    }
                    break;
                case QTYPE.ORDER_RESPONSE:
                    // Each answer must be at its correct order position
                    int answerIdx = 0;
                    isCorrect = true;

                    // The list order is the user's order; each answer's 1-based correct order must
                    // match its position, so correct orders [1,2,3] pass and [2,1,3] fails on the
                    // first item.
                    for (AnswerAsset orderedAnswer : answers) {

                        answerIdx += 1;

                        if (answerIdx != orderedAnswer.getCorrectOrder()) {
                            isCorrect = false;
                            break;
                        }
                    }
                    break;
                default:
                    // All correct answers must be selected
                    isCorrect = true;

                    // The selected flag must match the correct flag for every answer: a missed
                    // correct answer or a selected wrong answer fails.
                    for (AnswerAsset selectableAnswer : answers) {
                        if ((selectableAnswer.getCorrect() && !selectableAnswer.isSelected()) ||
                                (!selectableAnswer.getCorrect() && selectableAnswer.isSelected())) {
                            isCorrect = false;
                            break;
                        }
                    }
                    break;
            }
        }

        return isCorrect;
    }

    /** Verifies that a data or WiFi network connection is currently available.
     * @return If a data or WiFi network connection is currently available.
     */
    private static boolean isConnected(@NonNull Context context, boolean mustUseWifi) {
        Debug.v();

        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // Returns true on the first network with internet capability; when Wi-Fi is required,
            // a non-Wi-Fi internet network resets the result and the loop goes on to the next
            // network.
            Network[] networks = cm.getAllNetworks();

            for (Network network : networks) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);

                if (networkCapabilities != null) {
                    if (!result && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        result = true;
                        if (mustUseWifi && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            result = false;
                        }
                    }

                    if (result) {
                        break;
                    }
                }
            }
        }

        Debug.v("mustUseWifi: %b, isConnected: %b", mustUseWifi, result);
        return result;
    }

    public static boolean isDeeplinkUri(@Nullable Uri data) {
        Debug.v("uri: %s", data);

        boolean result = false;

        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            String path = data.getPath();
            String query = data.getQuery();

            Debug.v("scheme: %s", scheme);
            Debug.v("host: %s", host);
            Debug.v("path: %s", path);
            Debug.v("query: %s", query);

            // A URI counts only with https, the fixed host, and a path under /deeplinks/ followed
            // by one of two accepted vendor segments, one of which is the number createDeeplinkUri
            // writes.
            if (scheme != null && host != null && path != null) {
                if (scheme.equals("https") &&
                    host.equals("app.vendor.example")) {
                    // Also check to make sure deeplink vendor valid
                    if (path.startsWith("/deeplinks/com.qualadex.pretestneurology/") ||
                        path.startsWith("/deeplinks/965029773/")) {
                        result = true;
                    }
                }
            }
        }

        Debug.v("isDeeplink: %b", result);
        return result;
    }

    /** Verifies that a data or WiFi network connection is currently available.
     * @return If a data or WiFi network connection is currently available.
     */
    public static boolean isNetworkAvailable(@NonNull Context context) {
        Debug.v();
        // Any transport counts here, unlike isWifiConnected, which requires the internet network
        // to be on Wi-Fi.
        return isConnected(context, false);
    }

    /** Verifies that a WiFi network connection is currently available.
     * @return If a WiFi network connection is currently available.
     */
    public static boolean isWifiConnected(@NonNull Context context) {
        return isConnected(context, true);
    }

    public static String numberFormat(int number) {
        // Adds locale-specific grouping; for example 12345 formats as "12,345" in an English
        // locale.
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(number);
    }

    public static void openAssetAssociation(@NonNull Context context, @NonNull AssetAssociable assetObject) {
        Debug.v();

        // Only attachments, flashcards and topics are handled; any other type does nothing.
        if (assetObject instanceof AttachmentAsset) {
            openAttachment(context, (AttachmentAsset)assetObject);
        }
        else if (assetObject instanceof FlashcardAsset) {
            openFlashcardAsset(context, (FlashcardAsset)assetObject);
        }
        else if (assetObject instanceof TopicAsset) {
            openTopicAsset(context, (TopicAsset)assetObject);
        }
    }

    public static void openAttachment(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        Debug.v();

        String contentType = attachmentAsset.getContentContentType();
        // Images open in an in-app dialog, but only when the context leads to a FragmentActivity;
        // other media are handed to MediaHelper.
        if (MediaHelper.isMediaTypeImage(contentType)) {
            Activity activity = getActivity(context);
            if (activity instanceof FragmentActivity) {
                ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<AttachmentAsset>() {{ add(attachmentAsset); }};
                ImagesDialogFragment.newInstance(attachmentAssets).show(((FragmentActivity) activity).getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
            }
        }
        else {
            MediaHelper.startMediaAttachments(context, attachmentAsset, null);
        }
    }

    public static void openCardAsset(@NonNull Context context, @NonNull CardAsset cardAsset) {
        Debug.v("cardAsset: %s", cardAsset);

        // Attachments and topics go through openAssetAssociation, decks are opened directly, and
        // any other type string does nothing.
        switch (cardAsset.getAssetType()) {
            case "Attachment":
            case "Topic":
                BaseAsset baseAsset = cardAsset.getAsset();

                if (baseAsset instanceof AssetAssociable) {
                    AssetAssociable assetAssociable = (AssetAssociable)baseAsset;
                    openAssetAssociation(context, assetAssociable);
                }
                break;
            case "Deck":
                // For a "Deck" card, the wrapped asset is expected to be a DeckAsset; the cast
                // holds that assumption.
                DeckAsset deckAsset = (DeckAsset)cardAsset.getAsset();

                if (deckAsset != null) {
                    openDeckAsset(context, deckAsset);
                }
                break;
        }
    }

    public static void openDeckAsset(@NonNull Context context, @NonNull DeckAsset deckAsset) {
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_deck");
        navigationItem.setResourceId(deckAsset.getId());
        navigationItem.setName(deckAsset.getTitle());
        // The context must be an Activity here, since it is cast directly instead of being
        // unwrapped with getActivity.
        FragmentFactory.setFragment((Activity)context, navigationItem);
    }

    public static void openFlashcardAsset(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        Debug.v();

        String destination = "flashcard";

        // Flipcards open the "term" destination; every other flashcard type uses "flashcard".
        if ("Flipcard".equals(flashcardAsset.getQuestionType())) {
            destination = "term";
        }

        // Set up new navigation item for flashcard
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination(destination);
        navigationItem.setResourceId(flashcardAsset.getId());
        Activity activity = getActivity(context);

        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItem);
        }
    }

    public static void openImageUrlInFullscreen(Context context, String url) {
        Debug.v("url: %s", url);

        if (context != null) {
            ArrayList<AttachmentAsset> attachments = new ArrayList<>();

            // Create fake attachment.
            ImageAsset image = new ImageAsset();
            image.setUrl(url);
            image.setLoadFromStorage(false);

            attachments.add(image);

            Activity activity = getActivity(context);

            if (activity instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity)activity;

                ImagesDialogFragment.newInstance(attachments).show(fragmentActivity.getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
            }
        }
    }

    public static void openTopicAsset(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        Debug.v();

        // Set up new navigation item for topic
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("topic");
        navigationItem.setResourceId(topicAsset.getId());

        // Only case study topics carry the topic object itself into the destination as a
        // parcelable.
        if ("Case Study".equals(topicAsset.getTopicType())) {
            // Pass the topic along with the navigation item
            navigationItem.setExtraParcelable(topicAsset);
        }

        Activity activity = Utils.getActivity(context);

        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItem);
        }
    }

    public static void openUrlInCustomTabs(Context context, String url) {
        Debug.v("url: %s", url);

        // A null context or an empty URL returns without doing anything.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }
        catch (Exception e) {
            Debug.e(e);
        }
    }

    /** Parses an ISO 8601 date-time or date string.
     *
     * @return Calendar object, or null if the string can not be parsed
     */
    @Nullable
    public static Calendar parseISO8601StringAsCalendar(@NonNull String dateTime) {
        Calendar result;

        try {
            // Tries the date-time pattern first, then date only; for example "2000-01-01" matches
            // the second pattern, while text matching neither gives null.
            Date parsedDate = org.apache.commons.lang3.time.DateUtils.parseDate(dateTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
            result = org.apache.commons.lang3.time.DateUtils.toCalendar(parsedDate);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> remaining) {
        // A maxSize of 0 means no limit, so every flashcard is returned in shuffled order.
        return randomizeFlashcards(context, remaining, 0);
    }

    public static void restoreAnswerSelectionFromState(@NonNull FlashcardAsset flashcardAsset) {
        Debug.v();

        FlashcardState flashcardState = flashcardAsset.getFlashcardState();

        // Restores selections only for choice and blank-completion types; answers already selected
        // stay selected, since nothing is cleared first.
        if (flashcardState != null && flashcardAsset.getQuestionType() != null) {
            switch (flashcardAsset.getQuestionType()) {
                case "Multiple Choice":
                case "Single Correct SATA":
                case "Blank Text Completion":
                    for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                        for (int answerId : flashcardState.getAnswerIds()) {
                            if (answerAsset.getId() == answerId) {
                                answerAsset.setSelected(true);
                                break;
                            }
                        }
                    }
            }
        }
    }

    public static boolean saveImage(@NonNull Bitmap bitmap, @NonNull String filePath) {
        boolean result = false;
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(filePath);

            boolean hasAlpha = bitmap.hasAlpha();
            Debug.v("Bitmap has alpha: %b", hasAlpha);

            // PNG is lossless and keeps the alpha channel; JPEG at quality 90 is smaller but can't
            // store transparency.
            if (hasAlpha) {
                // Will retain transparency if it exists
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            else {
                // Will not have transparent pixels
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            }

            result = true;

            Debug.v("Image Saved to %s", filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            Debug.e("Image Could not save Image " + filePath);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // ignore
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static boolean saveScreenshot(@NonNull Activity activity, @NonNull String filePath) {
        Debug.v();

        boolean result = false;

        // Get reference to current view
        View rootView = activity.getWindow().getDecorView().getRootView();

        if (rootView != null) {
            // The drawing cache supplies a bitmap of the current window contents; it is turned off
            // again afterwards, whether or not the bitmap could be saved.
            rootView.setDrawingCacheEnabled(true);
            // Create a bitmap, copy of current view data
            Bitmap bitmap = rootView.getDrawingCache();

            if (bitmap != null) {
                // Save image
                result = Utils.saveImage(bitmap, filePath);
            }
            rootView.setDrawingCacheEnabled(false);
        }

        return result;
    }

    public static boolean setResourceDrawableFromString(@NonNull Context context, @NonNull ImageView imageView, @NonNull String resourceString) {
        int resourceId = getResourceDrawableFromString(context, resourceString);
        Debug.v("ResourceId: %s", resourceId);

        // A resource id of 0 means no drawable has that name, and the view is left unchanged.
        if (resourceId != 0) {
            imageView.setImageResource(resourceId);
            return true;
        }
        return false;
    }

    public static void showKeyboard(@NonNull Context context, @NonNull  View view) {
        Debug.v();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // SHOW_IMPLICIT asks the system to show the keyboard as a non-explicit request.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Cuts the list into consecutive chunks of the given length; for example 5 items with length 2
     * give [0,2), [2,4) and [4,5). Each chunk is a subList view backed by the original list.
     */
    public static <T> ArrayList<List<T>> split(List<T> list, int length) {
        ArrayList<List<T>> result = new ArrayList<>();

        for (int i = 0; i < list.size(); i += length) {
            int listSize = list.size();
            int endIndex = i + length;
            List<T> subList = list.subList(i, Math.min(listSize, endIndex));
            result.add(subList);
        }

        return result;
    }

    public static int[] stringToIntArray(String input) {
        Gson gson = new Gson();
        // For example "[1,2,3]" gives {1, 2, 3}; Gson returns null for empty input, which the next
        // check turns into an empty array.
        int[] result = gson.fromJson(input, int[].class);

        // Gson may return null
        if (result == null) {
            result = new int[0];
        }

        return result;
    }

    /**
     * Returns the same instance when there is nothing to trim; for example "  ab " gives start 2
     * and end 4, so the result is "ab" with its spans kept.
     */
    public static CharSequence trimSpanned(Spanned text) {
        Debug.v(text);

        int length = text.length();

        if (length == 0) {
            return text;
        }

        int start = 0;

        // Trim left
        while (Character.isWhitespace(text.charAt(start))) {
            start++;
            // Input that is all whitespace returns an empty string here; this also means the
            // right-trim loop always finds a non-whitespace char before it reaches start.
            if (start == length) {
                return "";
            }
        }

        // Trim right
        while (Character.isWhitespace(text.charAt(length - 1))) {
            length--;
        }

        return text.subSequence(start, length);
    }

    public static void verifyImageDownloaded(@NonNull Context context, @Nullable String url) {
        Debug.v(url);
        // This overload allows a download, so a missing image is fetched synchronously.
        verifyImageDownloaded(context, url, true);
    }

    // **
    // INNER CLASSES
    // **
    public static class SupportEmailIntentBuilder {
        /**
         * Activity that supplies strings and the cache directory, captures the screenshot, and
         * starts the chooser.
         */
        Activity mActivity;
        /**
         * Single intent that all setters modify; the constructor fills it before any setter can be
         * called.
         */
        Intent mSupportEmailIntent;

        public SupportEmailIntentBuilder(@NonNull Activity activity) {
            mActivity = activity;
            // A mailto: SENDTO intent addressed to the product's support email; setUri can later
            // replace this data.
            mSupportEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + com.qualadex.android.model.App.getInstance(mActivity).getProductEmail()));
            setSubject(mActivity.getString(R.string.app_feedback, com.qualadex.android.model.App.getInstance(mActivity).getProductName()));
            // The body is the app and device report placed into the email_intro string, and is
            // converted from HTML when set.
            setBody(mActivity.getString(R.string.email_intro, Utils.getAppAndDeviceInfo(mActivity)));
            attachScreenshot();
        }

        private void attachScreenshot() {
            boolean screenshotSaved = false;
            File dir = mActivity.getCacheDir();

            if (dir != null) {
                // Save screen shot on storage in cache directory
                screenshotSaved = Utils.saveScreenshot(mActivity, dir.getPath() + "/screenshot.jpeg");
            }

            // Attach screenshot to intent
            Uri screenShotUri = null;

            if (screenshotSaved) {
                screenShotUri = Uri.parse("content://com.gwhizmobile.mghpretestneurology.cache" + File.separator + "/screenshot.jpeg");
            }

            // When the screenshot could not be saved, the stream extra is set to null, so no
            // attachment is sent.
            mSupportEmailIntent.putExtra(Intent.EXTRA_STREAM, screenShotUri);
        }

        public SupportEmailIntentBuilder setBody(@NonNull String body) {
            // The body is converted from HTML, so the markup in the device report appears as
            // formatted text rather than tags.
            mSupportEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            return this;
        }

        public SupportEmailIntentBuilder setSubject(@NonNull String subject) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        public SupportEmailIntentBuilder setUri(@NonNull Uri uri) {
            mSupportEmailIntent.setData(uri);
            return this;
        }

        public void startIntent() {
            // A chooser with no title lets the user pick the email app each time.
            mActivity.startActivity(Intent.createChooser(mSupportEmailIntent, null));
        }
    }

    /** Create new array list with random flashcards order.
     *
     * Takes into consideration that some flashcards may have same caseId and thus needed to be displayed according local order.
     *
     * @param maxSize randomly pick subset of flashcards if array size exceeded this limit.
     */
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context appContext, @NonNull ArrayList<FlashcardAsset> remaining, int maxSize) {
        Debug.v("limit: %d", maxSize);
        // This product flag decides whether cards are grouped by grouping id or by case id, and
        // which order field sorts each group.
        boolean disableCaseIds = AssetHelper.loadProductVar(appContext, appContext.getString(R.string.flashcards_disable_case_ids), false);
        Debug.v("disableCaseIds: %b", disableCaseIds);

        ArrayList<FlashcardAsset> result = new ArrayList<>();
        int size;

        if (remaining != null) {
            // Split in order
            remaining = new ArrayList<>(remaining);
            // Group by caseId
            SparseArray<ArrayList<FlashcardAsset>> cases = new SparseArray<>();

            // Group by assoc ID (caseId)
            for (size = remaining.size(); size > 0; size--) {
                // Randomly grab/remove flashcard from remaining list
                FlashcardAsset randomCard = remaining.remove(new Random().nextInt(size));

                // Work out which key to group by
                int key = disableCaseIds ? randomCard.getGroupingId() : randomCard.getCaseId();

                // Grab array for given key
                ArrayList<FlashcardAsset> cards;

                // If group by is 0, generate a unique key to keep the ungrouped flashcards separated
                if (key == 0) {
                    cards = null;
                    // Ungrouped cards get a unique negative key, such as -5 then -4 as size counts
                    // down, so each one forms its own single-card group that is never sorted.
                    key = -size;
                }
                else {
                    cards = cases.get(key);
                }

                // Create an array if one does not exist
                if (cards == null) {
                    cards = new ArrayList<>();
                }

                // Add randomly grabbed flashcard to array
                cards.add(randomCard);

                // Save array for given key
                cases.put(key, cards);
            }

            // Arrays have been split in order, now repopulate
            for (size = cases.size(); size > 0; size--) {
                // Groups are then pulled in random order; each pick removes its key, so every
                // group is appended once and kept together.
                int key = cases.keyAt(new Random().nextInt(size));
                ArrayList<FlashcardAsset> cards = cases.get(key);
                // Only positive keys are real group ids, and only those groups are sorted back
                // into their order field; negative keys hold one card each.
                if (key > 0) {
                    // >0 means case id, so sort in associated case order
                    Collections.sort(cards, new Comparator<FlashcardAsset>() {
                        @Override
                        public int compare(FlashcardAsset lhs, FlashcardAsset rhs) {
                            int groupBy;

                            if (disableCaseIds) {
                                groupBy = lhs.getGroupingId();
                            }
                            else {
                                groupBy = lhs.getCaseId();
                            }

                            //noinspection UseCompareMethod
                            groupBy = Integer.valueOf(disableCaseIds ? rhs.getGroupingId() : rhs.getCaseId()).compareTo(groupBy);

                            if (groupBy != 0) {
                                // Just sort by group id
                                return groupBy;
                            }
                            else {
                                // Sub sort on order
                                int order;

                                if (disableCaseIds) {
                                    order = lhs.getAssetAssociationOrder();
                                }
                                else {
                                    order = lhs.getCaseOrder();
                                }

                                //noinspection UseCompareMethod
                                return Integer.valueOf(order).compareTo(disableCaseIds ? rhs.getAssetAssociationOrder() : rhs.getCaseOrder());
                            }
                        }
                    });
                }
                // Add cards to result
                result.addAll(cards);
                // Clear so we don't process again
                cases.remove(key);
            }

            size = result.size();
        }
        else {
            size = 0;
        }

        // Truncation happens after shuffling, so the kept subset is random, though a case group
        // can be cut part way through at the limit.
        if (maxSize > 0 && size > maxSize) {
            ArrayList<FlashcardAsset> subList = new ArrayList<>(result.subList(0, maxSize));
            result = subList;
        }

        return result;
    }

    public static String getAttachmentDurationString(long millis) {
        // Minutes and seconds only, with hours counted into the minutes; for example 12000 ms
        // gives "00:12" and 3,725,000 ms gives "62:05".
        return DurationFormatUtils.formatDuration(millis, "mm:ss");
    }

    /**
     * Verifies that image exists on local storage, if not - download it when allowed
     */
    public static boolean verifyImageDownloaded(@NonNull Context context, @Nullable String url, boolean allowDownload) {
        Debug.v(url);

        boolean downloadedPreviously = false;

        if (!TextUtils.isEmpty(url)) {
            // The check uses the path without a scheme because only existence matters here; the
            // result is true when the SHA-1 named file is already present.
            downloadedPreviously = Utils.getImagePathIfExists(context, url, false) != null;

            Debug.v("Image verification (exists: %b, url:%s)", downloadedPreviously, url);

            if (!downloadedPreviously && allowDownload) {
                // Without a cached file, the result becomes the success flag of a synchronous
                // download, so this overload must run off the main thread when downloads are
                // allowed.
                downloadedPreviously = Utils.downloadImage(context, url);
            }
        }

        Debug.v("exists: %b", downloadedPreviously);

        return downloadedPreviously;
    }
}
