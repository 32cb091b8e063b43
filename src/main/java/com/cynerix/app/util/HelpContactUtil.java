/*
 * Declares the fixed list of contact-us topics. Each topic pairs three string resource ids: the
 * title shown, and the subject and body of the mail.
 */
package com.cynerix.app.util;

import com.cynerix.app.R;

public class HelpContactUtil {

	private HelpContactUtil() {
	}

	// contact topics: title, mail subject and mail message string resources
	private static final HelpContactTopic[] topics = {
			new HelpContactTopic(R.string.help_contact_us_missing_rewards, R.string.help_contact_us_subject_missingRewards, R.string.help_contact_us_msg_missingRewards),
			new HelpContactTopic(R.string.help_contact_us_deleteAccount, R.string.help_contact_us_subject_deleteAccount, R.string.help_contact_us_msg_deleteAccount),
			new HelpContactTopic(R.string.help_contact_us_becomeVIP, R.string.help_contact_us_subject_becomeVIP, R.string.help_contact_us_msg_becomeVIP),
			new HelpContactTopic(R.string.help_contact_us_missingBadges, R.string.help_contact_us_subject_missingBadges, R.string.help_contact_us_msg_missingBadges),
			new HelpContactTopic(R.string.help_contact_us_reportBug, R.string.help_contact_us_subject_reportBug, R.string.help_contact_us_msg_reportBug),
			new HelpContactTopic(R.string.help_contact_us_businessInquiry, R.string.help_contact_us_subject_businessInquiry, R.string.help_contact_us_msg_businessInquiry),
			new HelpContactTopic(R.string.help_contact_us_others, R.string.help_contact_us_subject_others, R.string.help_contact_us_msg_others)
	};

	/**
	 * Holds resource ids rather than text, so strings are resolved when used and follow the device
	 * locale.
	 */
	static final class HelpContactTopic {

		public final int titleRes;
		public final int subjectRes;
		public final int messageRes;

		public HelpContactTopic(int titleRes, int subjectRes, int messageRes) {
			this.titleRes = titleRes;
			this.subjectRes = subjectRes;
			this.messageRes = messageRes;
		}
	}

}
