/*
 * Referral record holding creation text, the inviter's earning and the referred user's profile
 * photo and username; there are no setters or constructor, so fields stay null unless filled from
 * outside.
 */
package com.cynerix.app.model;

public class Referral {
	private String created;
	private UserBasic _referred;
	private Double inviterEarning;
	
	public String getCreated() {
		return created;
	}

	public Double getInviterEarning() {
		return inviterEarning;
	}

    public UserBasic get_referred() {return _referred;}

    public class UserBasic {
        private ProfileBasic profile;

        public String getProfilePhoto() {
            // Dereferences profile without a check, so it throws NullPointerException when profile
            // was never filled; getProfileUsername has the same precondition.
            return profile.photo;
        }

        public String getProfileUsername() {return profile.username;}

        class ProfileBasic {
            public String photo;
            public String username;

            private ProfileBasic() {}
        }
    }
}
