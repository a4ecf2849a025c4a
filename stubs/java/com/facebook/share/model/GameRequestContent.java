// Stand-in for the Facebook SDK's GameRequestContent: recipient, action type, object id, title and message of a game request.
package com.facebook.share.model;

import android.os.Bundle;

public class GameRequestContent extends ShareModel {
    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    GameRequestContent(Bundle params) {
        super(params);
    }

    /**
     * The SDK builder also sets data, filters and suggestions; this one has only these five
     * setters.
     */
    public static class Builder {
        private final Bundle params = new Bundle();

        public Builder setTo(String to) {
            params.putString("to", to);
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            params.putString("action_type", actionType.name());
            return this;
        }

        public Builder setObjectId(String objectId) {
            params.putString("object_id", objectId);
            return this;
        }

        public Builder setTitle(String title) {
            params.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            params.putString("message", message);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(params);
        }
    }
}
