/*
 * Turns one grid entry into a MicroApp description: which screen class to open, whether it is a
 * fragment or an activity, and the arguments to pass it. createMicroApp switches on the grid's
 * MicroApps type and fills a MicroApp that starts as a FRAGMENT carrying the grid title. WEB grids
 * are handed to WebMicroAppHelper.initMicroApp. EXTENSIONS grids are resolved through the event
 * configuration and then WebMicroAppHelper.initReactExtensionMicroApp. Unmatched types and
 * unresolved extensions both end on MicroAppErrorFragment.
 */
package me.welretor.ui.util;

import android.content.Context;

import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.Admin;
import me.welretor.model.Extension;
import me.welretor.model.Grid;
import me.welretor.model.MicroAppsProperty;
import me.welretor.notifications.NotificationFragment;
import me.welretor.ui.AboutFragment;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.ItemRouterFragment;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.MicroAppErrorFragment;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.SurveyListFragment;
import me.welretor.ui.UpdateFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.agenda.MainAgendaFragment;
import me.welretor.ui.bookmarks.BookmarksListFragment;
import me.welretor.ui.channels.ChannelsRoomFragment;
import me.welretor.ui.channels.topicchannel.TopicListFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.FileLinksListFragment;
import me.welretor.ui.itemlists.SubjectListFragment;
import me.welretor.ui.map.MapsFragment;
import me.welretor.ui.meetings.MeetingListFragment;
import me.welretor.ui.moremenu.MoreMenuFragment;
import me.welretor.ui.photofeed.PhotoFeedFragment;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.ui.targetedoffers.TargetedOfferListFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

import org.apache.commons.lang3.StringUtils;

public class MicroAppBuilder {

    /**
     * eventConfig is read only in the EXTENSIONS case. The grid must carry a MicroAppsProperty
     * with a non-null type, since both are dereferenced before the switch.
     */
    public static MicroApp createMicroApp(final Context context, final Grid grid, final Admin eventConfig) {

        final MicroAppsProperty microAppsProperty = grid.getMicroAppsProperty();
        final MicroApps microAppType = microAppsProperty.getMicroApps();
        final String gridTitle = grid.getTitle();

        // Every MicroApp is created as FRAGMENT and gets the "TITLE" argument. Only the LEADS,
        // SETTINGS and QRCODESCANNER cases switch the type to ACTIVITY.
        final MicroApp microApp = new MicroApp(grid, microAppType.name(), gridTitle, MicroApp.TYPE.FRAGMENT);
        microApp.addArgument("TITLE", gridTitle);


        switch (microAppType) {

            case AGENDA:
                microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(MainAgendaFragment.class);
                break;

            case TOPIC:
                microApp.addArgument("ARGS", microAppsProperty.getId());
                // The screen choice depends on the displayed title: "Agenda" or "SCHEDULE" in any
                // case gives the agenda view, and any other title gives the generic list router.
                if (StringUtils.equalsIgnoreCase(gridTitle, "agenda")
                        || StringUtils.equalsIgnoreCase(gridTitle, "schedule")) {
                    microApp.setMicroAppClass(AgendaViewFragment.class);
                } else {
                    microApp.setMicroAppClass(ListRouterFragment.class);
                }
                break;

            case LEADS:
                microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(LeadScannerActivity.class);
                microApp.setType(MicroApp.TYPE.ACTIVITY);
                break;

            case FAVORITES:
                microApp.setMicroAppClass(BookmarksListFragment.class);
                break;

            case PROFILE:
                // Unlike most cases, "ARGS" here is the string form of a user URI for the
                // signed-in user, not a property id.
                microApp.addArgument("ARGS", UserTable.buildGetByUserId(StateManager.getUserId(context)).toString());
                microApp.setMicroAppClass(ProfileV2Fragment.class);
                break;

            case LEADERBOARD:
                microApp.setMicroAppClass(LeaderBoardFragment.class);
                break;

            case TOPICINFO:

                microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(FileLinksListFragment.class);
                break;

            case ABOUT:
                microApp.setMicroAppClass(AboutFragment.class);
                break;

            case WEB:
                // Takes the grid's Android URL as the fallback address. WebMicroAppHelper sets the
                // class and arguments, so this case adds nothing itself.
                WebMicroAppHelper.initMicroApp(context, grid.getUrl().getAndroid(), microAppsProperty, microApp);
                break;

            case SETTINGS:
                microApp.setMicroAppClass(DDPreferencesFragmentActivity.class);
                microApp.setType(MicroApp.TYPE.ACTIVITY);
                break;

            case USERS:
                microApp.setMicroAppClass(CUsersListFragment.class);
                break;

            // Both feed types open the same fragment, which is given the activity-group content
            // URI as a string.
            case ACTIVITYFEED:
            case UNIVERSALFEED:
                microApp.addArgument("ARGS", ActivityGroupTable.CONTENT_URI.toString());
                microApp.setMicroAppClass(ActivityFeedFragment.class);
                break;

            case ITEM:
                // "ARGS2" is always true for ITEM grids, alongside the property id in "ARGS".
                microApp.addArgument("ARGS2", true);
                microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(ItemRouterFragment.class);
                break;

            case UPDATE:
                microApp.setMicroAppClass(UpdateFragment.class);
                break;

            case FRIENDS:
                // "index" 0 and the current user id are fixed here, so this entry always shows the
                // signed-in user's connections starting at the first tab.
                microApp.addArgument("index", 0);
                microApp.addArgument("ARGS", StateManager.getUserId(context));
                microApp.setMicroAppClass(ConnectionsTabFragment.class);
                break;

            case BADGES:
                // "SHOW_LOCKED" is false here, and the badges shown are those of the signed-in
                // user.
                microApp.addArgument("SHOW_LOCKED", false);
                microApp.addArgument("USER_ID", StateManager.getUserId(context));
                microApp.setMicroAppClass(BadgesFragment.class);
                break;

            // Both types open the subject list with the property id.
            case AGENDAGROUP:
            case SUBJECTS:
                microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(SubjectListFragment.class);
                break;

            case SURVEY:
                microApp.setMicroAppClass(SurveyListFragment.class);
                break;

            case MAP:
                microApp.setMicroAppClass(MapsFragment.class);
                break;

            case PHOTOFEED:
                microApp.setMicroAppClass(PhotoFeedFragment.class);
                break;

            case QRCODESCANNER:
                // Here the type is set before the class; the order makes no difference, since both
                // are plain assignments on the same MicroApp.
                microApp.setType(MicroApp.TYPE.ACTIVITY);
                microApp.setMicroAppClass(QRCodeActivity.class);
                break;

            case POLL:
                microApp.setMicroAppClass(PollListFragment.class);
                break;

            case CHANNELS:
                microApp.setMicroAppClass(TopicListFragment.class);
                break;

            case MESSAGES:
                microApp.setMicroAppClass(ChannelsRoomFragment.class);
                break;

            case MEETINGS:
                microApp.setMicroAppClass(MeetingListFragment.class);
                break;

            case TARGETEDOFFERS:
                microApp.setMicroAppClass(TargetedOfferListFragment.class);
                break;
			case NOTIFICATIONS:
				microApp.setMicroAppClass(NotificationFragment.class);
				break;
            case MORE_MENU:
                microApp.setMicroAppClass(MoreMenuFragment.class);
                break;
            case EXTENSIONS:
                // The grid's Android URL is used as the route into the event configuration's
                // extensions. With no match the grid opens the error fragment instead of failing.
                final Extension reactExtension = eventConfig.resolveRouteToExtension(grid.getAndroidUrl());

                if (reactExtension == null) {
                    microApp.setMicroAppClass(MicroAppErrorFragment.class);
                } else {
                    WebMicroAppHelper.initReactExtensionMicroApp(microApp,
                            reactExtension,
                            microAppsProperty.getQueryParamaters());
                }
                break;
            // Any type without its own case gets the error fragment rather than a MicroApp with no
            // class.
            default:
                microApp.setMicroAppClass(MicroAppErrorFragment.class);
                break;
        }

        return microApp;
    }

}
