/*
 * Gson deserializer that turns a praise response into a PraiseBean, reading message as an object
 * on success and as a plain string otherwise.
 */
package cn.sylatec.happycase.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PraiseDeserializer implements JsonDeserializer<PraiseBean> {

	@Override
	public PraiseBean deserialize(JsonElement json, Type typeOfT,
	                              JsonDeserializationContext context) throws JsonParseException {
		PraiseBean praiseBean = new PraiseBean();
		JsonObject item = json.getAsJsonObject();
		// success is read first because it decides how message is parsed.
		praiseBean.success = item.get("success").getAsBoolean();
		praiseBean.status = item.get("status").getAsInt();
		if (praiseBean.success) {
			JsonObject message = item.get("message").getAsJsonObject();
			praiseBean.praise_num = message.get("praise_num").getAsString();
			praiseBean.cid = message.get("cid").getAsString();
			// On success, msg comes from inside the message object; on failure, it is message
			// itself.
			praiseBean.msg = message.get("msg").getAsString();
		} else {
			praiseBean.msg = item.get("message").getAsString();
		}
		return praiseBean;
	}

}
