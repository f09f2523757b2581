/*
 * Classifies attachment content types with OkHttp's MediaType and opens attachments. Audio and
 * video go to an in-app player screen, and other types go to an external viewer through an
 * ACTION_VIEW intent. The type checks parse the string and compare its top-level type with the
 * static audio, video and image constants. The audio/video list also builds a LIKE-based selection
 * string. startMediaAttachments is the entry point, and it records an analytics event on every
 * call, whether or not anything opened.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;

public class MediaHelper {
  // region Constants and Variables

  @SuppressWarnings("all")
  private static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");

  @SuppressWarnings("all")
  private static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/*");

  @SuppressWarnings("all")
  private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

  /**
   * Top-level types that count as category-supported. Both the query selection and
   * isCategoriesSupportedMediaType read this list, so adding a type here changes both together.
   */
  private static ArrayList<MediaType> sCategorySupportedMediaTypes = new ArrayList<>();

  static {
    sCategorySupportedMediaTypes.add(MEDIA_TYPE_AUDIO);
    sCategorySupportedMediaTypes.add(MEDIA_TYPE_VIDEO);
  }

  // endregion

  public static String getCategoriesSupportedAttachmentsQuerySelection() {
    // Builds one OR-joined LIKE clause per supported type inside parentheses, matching on the type
    // prefix. With audio and video the result is (content_content_type LIKE 'audio%' OR
    // content_content_type LIKE 'video%').
    StringBuilder selection = new StringBuilder();
    selection.append("(");

    for (int i = 0; i < sCategorySupportedMediaTypes.size(); i++) {
      MediaType mediaType = sCategorySupportedMediaTypes.get(i);

      selection.append(i == 0 ? "" : " OR ");
      selection.append("content_content_type")
          .append(" LIKE '").append(mediaType.type())
          .append("%'");
    }

    selection.append(")");

    return selection.toString();
  }

  /**
   * Returns null for null input and for any string OkHttp cannot parse, so every caller treats
   * null as "no known type".
   */
  @Nullable
  public static MediaType getMediaTypeFromContentType(@Nullable String contentType) {
    Debug.v(contentType);

    MediaType mediaType = null;

    if (contentType != null) {
      mediaType = MediaType.parse(contentType);
    }

    return mediaType;
  }

  /**
   * Needs both a URL and an audio or video content type, so an audio attachment without a URL is
   * not treated as playable.
   */
  public static boolean isAttachmentMediaTypeAudioVideo(@Nullable AttachmentAsset attachment) {
    return (attachment != null) && (attachment.getUrl() != null) &&
        isAttachmentMediaTypeAudioVideo(attachment.getContentContentType());
  }

  public static boolean isAttachmentMediaTypeAudioVideo(@Nullable String contentType) {
    return isMediaTypeAudio(contentType) || isMediaTypeVideo(contentType);
  }

  public static boolean isCategoriesSupportedMediaType(@Nullable String contentType) {
    boolean isCategoriesSupportedMediaType = false;

    MediaType mediaType = getMediaTypeFromContentType(contentType);

    if (mediaType != null) {
      for (MediaType categorySupportedMediaType : sCategorySupportedMediaTypes) {
        if (categorySupportedMediaType.type().equals(mediaType.type()) &&
            (categorySupportedMediaType.subtype().equals("*") ||
            categorySupportedMediaType.subtype().equals(mediaType.subtype()))) {
          isCategoriesSupportedMediaType = true;
          break;
        }
      }
    }

    Debug.v("isCategoriesSupportedMediaType: (type: %s, isCategoriesSupportedMediaType: %b)",
        contentType, isCategoriesSupportedMediaType);

    return isCategoriesSupportedMediaType;
  }

  /**
   * Only the top-level type is compared, so audio/mpeg and audio/aac both count and parameters are
   * ignored. The image and video checks below work the same way.
   */
  public static boolean isMediaTypeAudio(@Nullable String contentType) {
    boolean isAudio = false;

    MediaType mediaTypeAudio = MEDIA_TYPE_AUDIO;

    if (mediaTypeAudio != null) {
      MediaType mediaType = getMediaTypeFromContentType(contentType);

      if (mediaType != null) {
        isAudio = mediaTypeAudio.type().equals(mediaType.type());
      }
    }

    Debug.v("isMediaTypeAudio: (type: %s, isAudio: %b)", contentType, isAudio);

    return isAudio;
  }

  public static boolean isMediaTypeImage(@Nullable String contentType) {
    boolean isImage = false;

    MediaType mediaTypeImage = MEDIA_TYPE_IMAGE;

    if (mediaTypeImage != null) {
      MediaType mediaType = getMediaTypeFromContentType(contentType);

      if (mediaType != null) {
        isImage = mediaTypeImage.type().equals(mediaType.type());
      }
    }

    Debug.v("isMediaTypeImage: (type: %s, isImage: %b)", contentType, isImage);

    return isImage;
  }

  public static boolean isMediaTypeVideo(@Nullable String contentType) {
    boolean isVideo = false;

    MediaType mediaTypeVideo = MEDIA_TYPE_VIDEO;

    if (mediaTypeVideo != null) {
      MediaType mediaType = getMediaTypeFromContentType(contentType);

      if (mediaType != null) {
        isVideo = mediaTypeVideo.type().equals(mediaType.type());
      }
    }

    Debug.v("isMediaTypeVideo: (type: %s, isVideo: %b)", contentType, isVideo);

    return isVideo;
  }

  /**
   * Checks that some app resolves the intent before starting it. When none does, a dialog offers a
   * support email whose body carries the URI and MIME type. The Contact us handler casts context
   * to Activity, so that path needs an Activity context.
   */
  private static void startIntentForUriAndMimeType(@NonNull Context context, @NonNull Uri uri,
                                                   @NonNull String mimeType) {
    Debug.v("Creating a %s intent for %s", mimeType, uri);

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, mimeType);

    ComponentName componentName = intent.resolveActivity(context.getPackageManager());

    if (componentName != null) {
      context.startActivity(intent);
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(R.string.unable_to_open_file)
          .setPositiveButton(R.string.contact_us, (dialog, which) -> {
            String body = context.getString(R.string.file_error_x_x, uri, mimeType);

            new Utils.SupportEmailIntentBuilder((Activity)context)
                .setBody(body)
                .startIntent();
          })
          .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
      builder.show();
    }
  }

  /**
   * Audio and video open the in-app player together with every playable sibling, so the player can
   * move between them. Any other type that has a content type opens externally. An attachment with
   * no content type opens nothing. The tap is tracked in all three cases.
   */
  public static void startMediaAttachments(@NonNull Context context,
      @NonNull AttachmentAsset selectedAttachment,
      @Nullable ArrayList<AttachmentAsset> attachments) {
    Debug.v();

    if (isAttachmentMediaTypeAudioVideo(selectedAttachment)) {
      ArrayList<AttachmentAsset> mediaAttachments = new ArrayList<>();

      // Without a sibling list, the player gets only the selected attachment, at index 0.
      if (attachments == null) {
        mediaAttachments.add(selectedAttachment);
      } else {
        for (AttachmentAsset attachment : attachments) {
          if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachment)) {
            mediaAttachments.add(attachment);

            // This changes the caller's attachment objects: each playable sibling takes on the
            // selected attachment's source properties, overwriting any keys they share.
            attachment.getSourceProperties().putAll(selectedAttachment.getSourceProperties());
          }
        }
      }

      // Found by equals. If the selected attachment is not in the supplied list, the index is -1.
      int initialIndex = mediaAttachments.indexOf(selectedAttachment);

      startPlayerActivity(context, mediaAttachments, initialIndex);
    } else if (selectedAttachment.getContentContentType() != null) {
      String url = selectedAttachment.getUrl();

      if (isMediaTypeImage(selectedAttachment.getContentContentType())) {
        url = Utils.getImagePreviewUrl(context, selectedAttachment, 1);
      }

      // A null URL, from a missing attachment URL or a missing image preview URL, opens nothing,
      // but the tap is still tracked below.
      if (url != null) {
        Uri uri = Uri.parse(url);

        startIntentForUriAndMimeType(context, uri, selectedAttachment.getContentContentType());
      }
    }

    HashMap<String, String> attachmentProperties = new HashMap<>();
    attachmentProperties.put(context.getString(R.string.property_attachment_id),
        String.valueOf(selectedAttachment.getId()));

    attachmentProperties.put(context.getString(R.string.property_attachment_type),
        selectedAttachment.getContentContentType());

    Analytics.getInstance().trackEvent(R.string.event_tapped_on_attachment,
        attachmentProperties);
  }

  /**
   * Hands FragmentFactory a navigation item for the internal player destination, with the start
   * index in its extra bundle. The context must be an Activity.
   */
  private static void startPlayerActivity(@NonNull Context context,
      @NonNull ArrayList<AttachmentAsset> mediaAttachments, int initialIndex) {
    Debug.v();

    NavigationItemAsset navigationItem = new NavigationItemAsset();
    navigationItem.setNavigationDestination("internal_player");

    Bundle bundle = navigationItem.getExtraBundle();
    bundle.putInt("index", initialIndex);

    FragmentFactory.setFragment((Activity)context, navigationItem, mediaAttachments);
  }
}
