/*
 * Turns a route string into a Route model and then into the Intent that opens the matching screen.
 * getIntentFromRoute calls getRouteModelFromRoute and switches on the resulting type; any
 * unparseable route becomes ERROR and opens the error screen. Leaving an event is also routed
 * here: building that intent first wipes the stored event state.
 */
package me.welretor.api.impl.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.StateManager;
import me.welretor.crashmanager.CrashManager;
import me.welretor.db.dao.DDProvider;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.Extension;
import me.welretor.model.ListConfig;
import me.welretor.model.Route;
import me.welretor.reactsdk.model.ReactExtension;
import me.welretor.ui.AboutConfirmationFragmentActivity;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.BookmarksFragmentActivity;
import me.welretor.ui.LeaderboardActivity;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragmentActivity;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.meetings.MeetingTabActivity;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;
import me.welretor.ui.phone.PhotoFeedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.ReactPluginFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.util.WebMicroAppHelper;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class RouteHelper {

  /**
   * Classifies routes by scheme. http(s) routes keep the whole string as item id and become REACT
   * when they end in "#plugin", DIGITAL_ATTENDEE_BADGE when they are badge URLs, and WEB
   * otherwise. dd routes use the host as the type and the first path segment as the id. Null,
   * empty, hostless or other-scheme routes end up as ERROR.
   */
  public static Route getRouteModelFromRoute(String route) {
    Route routeModel = new Route();

    if (route != null && route.length() > 0) {

      Uri uri = Uri.parse(route);
      routeModel.setQueryParameters(uri);

      String scheme = uri.getScheme();
      String itemType = uri.getHost();

      if (itemType != null) {
        try {
          // A null scheme throws here; the catch below turns that into ERROR.
          if (scheme.startsWith("http")) {
            //Handle web route.
            if (route.endsWith("#plugin")) {
              routeModel.setType(Route.RouteType.REACT);
              routeModel.setItemId(route);
            } else if (WebMicroAppHelper.isAttendeeBadgeUrl(route)) {
              routeModel.setType(Route.RouteType.DIGITAL_ATTENDEE_BADGE);
              routeModel.setItemId(route);
            } else {
              routeModel.setType(Route.RouteType.WEB);
              routeModel.setItemId(route);
            }
          } else if (scheme.startsWith("tt")) {
            // tt routes are only reported; the type stays unset and ends up as ERROR
            CrashManager.logException(new Exception("Received tt route " + route));
          } else if (scheme.startsWith("dd")) {
            //It is a DD route. Extract ids from the path segments.
            routeModel.setType(itemType);

            List<String> decodedPath = uri.getPathSegments();

            if (decodedPath.size() > 0) {
              String pathPart1 = decodedPath.get(0);

              if ("survey".equals(itemType.toLowerCase(Locale.US))) {
                if (StringUtils.isBlank(pathPart1) || "0".equalsIgnoreCase(pathPart1)) {
                  throw new MalformedDDUrlException();
                }
                if (StringUtils.containsIgnoreCase(route, "v2")) {
                  throw new MalformedDDUrlException();
                }
                routeModel.setSurveyId(pathPart1);

                // The item id is taken only when there are exactly two segments and the second is
                // not "0".
                if (decodedPath.size() == 2 && !"0".equalsIgnoreCase(decodedPath.get(1))) {
                  routeModel.setItemId(decodedPath.get(1));
                } else {
                  routeModel.setItemId(null);
                }
              } else if (decodedPath.size() >= 1) {
                if ("channels".equals(itemType.toLowerCase(Locale.US))) {
                  routeModel.setRoomId(pathPart1);
                } else if ("meetings".contains(itemType.toLowerCase(Locale.US))) {
                  // The type is rewritten to "meetings" whenever this branch matches, and the
                  // segment is stored as the meeting id.
                  routeModel.setType("meetings");
                  routeModel.setMeetingId(pathPart1);
                } else {
                  routeModel.setItemId(pathPart1);
                }
              }
            }
          }
        } catch (Exception e) {
          // Catches MalformedDDUrlException and any parsing failure, logs it, and marks the route
          // as ERROR.
          DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
          routeModel.setType(Route.RouteType.ERROR);
        }
      }
    }

    //Handle null (or invalid) route string identically to ERROR type.
    if (routeModel.getType() == null) {
      routeModel.setType(Route.RouteType.ERROR);
    }
    return routeModel;
  }

  /**
   * Take the given route and return the intent that opens the microApp for that route
   *
   * @param route
   * @param context
   * @param activityId
   * @return Intent to launch the microApp based on the route
   */
  public static Intent getIntentFromRoute(String route, Context context, String activityId) {
    Intent intent;
    // The route is parsed again inside the switch for REACT and ERROR, because those cases need
    // the raw string.
    Route routeModel = getRouteModelFromRoute(route);

    switch (routeModel.getType()) {
      case REACT:
        Admin admin = CloudConfigFileManager.getEventConfig(context);
        // If the event config has no extension for this route, the error screen opens instead.
        Extension newExtension = admin.resolveRouteToExtension(route);

        if (newExtension == null) {
          intent = RouteHelper.getIntentForError(context, route);
        } else {
          ReactExtension reactExtension = newExtension.toReactExtension(route, routeModel.getQueryParameters());
          intent = ReactPluginFragmentActivity.createIntent(context, reactExtension);
        }
        break;
      // Badge and web routes share one path because the item id is the full URL. It is checked as
      // a badge URL first, then as a legacy React extension; anything else gets the generic URL
      // intent with CLEAR_TOP.
      case DIGITAL_ATTENDEE_BADGE:
      case WEB:
        String itemId = routeModel.getItemId();

        if (WebMicroAppHelper.isAttendeeBadgeUrl(itemId)) {
          intent = AttendeeBadgeFragmentActivity.createIntent(context, itemId);
        } else if (WebMicroAppHelper.isLegacyReactExtensionUrl(itemId)) {
          intent = ReactPluginFragmentActivity.createIntentForLegacyReactExtension(context, itemId);
        } else {
          intent = Utils.getIntentTypeForUrl(context, itemId);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        break;
      case DD_WEB:
        // DD_WEB is built from the query parameters, not from the item id.
        WebMicroAppHelper.WebProperty webProperty = new WebMicroAppHelper.WebProperty(routeModel.getQueryParameters());
        intent = Utils.getIntentTypeForWebProperty(context, webProperty);
        break;
      case SURVEY:
        // activityId is passed only to the survey and item screens.
        intent = StartSurveyFragmentActivity.createIntent(context, routeModel.getSurveyId(), routeModel.getItemId(),
            activityId);
        break;
      case POLL:
        intent = PollFragmentActivity.createIntent(context, routeModel.getItemId());
        break;
      case AGENDA:
        intent = AgendaListFragmentActivity.createIntent(context, routeModel.getItemId());
        break;
      case ITEM:
        intent = ItemDetailsFragmentActivity.createItemDetailsIntent(routeModel.getItemId(), context, activityId);
        break;
      case PROFILE:
        intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(routeModel.getItemId(), context);
        break;
      case CHECKIN:
        // CHECKIN and ACTIVITY open the same comments screen with the route's item id.
        intent = CheckinCommentsFragmentActivity.createIntent(context, null, routeModel.getItemId(), null, false);
        break;
      case ACTIVITY_FEED:
        intent = ActivityFeedFragmentActivity.createIntent(context);
        break;
      case ACTIVITY:
        intent = CheckinCommentsFragmentActivity.createIntent(context, null, routeModel.getItemId(), null, false);
        break;
      case TOPICINFO:
        intent = FileLinksListFragmentActivity.createIntent(context, routeModel.getItemId());
        break;
      case UPDATE:
        intent = UpdateFragmentActivity.createIntent(context, routeModel.getItemId());
        break;
      case SHOWUP:
        intent = ShowupAndShowItemActionActivity.createIntent(context,routeModel.getItemId());
        break;
      case HASHTAG:
        intent = HashtagFeedFragmentActivity.createIntent(context, routeModel.getItemId());
        break;
      case ERROR:
        intent = RouteHelper.getIntentForError(context, route);
        break;
      case ABOUT:
        intent = AboutConfirmationFragmentActivity.createIntent(context);
        break;
      case MAP:
        intent = MapsActivity.createIntent(context, routeModel.getItemId());
        break;
      case LEADERBOARD:
        intent = LeaderboardActivity.createIntent(context);
        break;
      case FRIENDS:
        // Friends always shows the signed-in user's connections, taken from StateManager, not an
        // id from the route.
        intent = ConnectionsFragmentActivity.createConnectionsActivityIntent(StateManager.getUserId(context), context);
        break;
      case LEADS:
        intent = new Intent(context, LeadListFragmentActivity.class);
        break;
      case QRCODESCANNER:
        intent = new Intent(context, QRCodeActivity.class);
        break;
      case USERS:
        intent = UsersFragmentActivity.createUserListIntent(context);
        break;
      case TOPIC:
        ListConfig listConfig = new ListConfig();
        listConfig.setId(routeModel.getItemId());
        intent = ItemsWithDescriptionFragmentActivity.createIntent(context, listConfig, null);
        break;
      case PHOTOFEED:
        intent = new Intent(context, PhotoFeedFragmentActivity.class);
        break;
      case FAVORITES:
        intent = BookmarksFragmentActivity.createIntent(context);
        break;
      case MESSAGES:
        intent = ChannelsRoomListActivity.createIntent(context);
        break;
      case CHANNELS:
        if (StringUtils.isNotBlank(routeModel.getRoomId())) {
          intent = MessagingActivity.createIntentChannelRoom(context, routeModel.getRoomId());
        } else {
          intent = TopicListActivity.createIntent(context);
        }
        break;
      case MEETINGS:
        if(StringUtils.isNotEmpty(routeModel.getMeetingId())) {
          intent = MeetingDetailsFragmentActivity.createIntent(context, routeModel.getMeetingId(), true);
        } else {
          intent = new Intent(context, MeetingTabActivity.class);
        }
        // A fresh millisecond action makes each meetings intent compare unequal to earlier ones,
        // since Intent equality includes the action.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        break;
      case LEAVE_EVENT:
        // Building this intent has the side effect of leaving the current event.
        intent = getIntentForLeaveEvent(context);
        break;
      default:
        // Any type without its own case falls back to the activity feed.
        intent = ActivityFeedFragmentActivity.createIntent(context);
        break;
    }
    return intent;
  }

  /**
   * Clears downloaded-asset state, sets the config date back to the epoch, removes config prefs,
   * deletes every EventUpdater row (null selection), and unsets the current event.
   */
  private static void leaveEvent(@NonNull Context context) {
    StateManager.setAssetsDownloaded(context, false, "");
    StateManager.setUpdatedConfigDate(context, new Date(0));
    CloudConfigFileManager.deleteConfigPrefs(context);
    context.getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
    StateManager.setCurrentEvent(context, null);
  }

  private static Intent getIntentForError(Context context, String route) {
    return MicroAppErrorFragmentActivity.createIntent(context, route);
  }

  /**
   * State is cleared before the intent exists. NEW_TASK together with CLEAR_TASK starts onboarding
   * in a new task and drops the existing back stack.
   */
  public static Intent getIntentForLeaveEvent(@NonNull Context context) {
    leaveEvent(context);
    Intent intent = new Intent(context, OnboardingFlowActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return intent;
  }
}
