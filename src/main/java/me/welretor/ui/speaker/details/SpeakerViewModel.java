package me.welretor.ui.speaker.details;

import org.apache.commons.lang3.StringUtils;

public class SpeakerViewModel {

    /**
     * "title, company"; a blank part is left out with its comma.
     */
    public static String createSpeakerTitleText(String title, String company) {
        if (StringUtils.isBlank(title)) {
            return StringUtils.trimToEmpty(company);
        }
        if (StringUtils.isBlank(company)) {
            return title.trim();
        }
        return title.trim() + ", " + company.trim();
    }
}
