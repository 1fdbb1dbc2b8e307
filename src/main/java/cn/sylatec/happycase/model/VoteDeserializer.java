/*
 * Gson deserializer that turns a vote response into a VoteBean. success is read first and decides
 * whether message is an object holding vote_num and msg, or a plain error string.
 */
package cn.sylatec.happycase.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class VoteDeserializer implements JsonDeserializer<VoteBean> {

	@Override
	public VoteBean deserialize(JsonElement json, Type typeOfT,
	                            JsonDeserializationContext context) throws JsonParseException {
		VoteBean voteBean = new VoteBean();
		JsonObject item = json.getAsJsonObject();
		voteBean.success = item.get("success").getAsBoolean();
		voteBean.status = item.get("status").getAsInt();
		if (voteBean.success) {
			JsonObject message = item.get("message").getAsJsonObject();
			voteBean.vote_num = message.get("vote_num").getAsString();
			voteBean.msg = message.get("msg").getAsString();
		} else {
			// Failure responses carry their text directly in message, so it lands in msg and
			// vote_num stays null.
			voteBean.msg = item.get("message").getAsString();
		}
		return voteBean;
	}

}
