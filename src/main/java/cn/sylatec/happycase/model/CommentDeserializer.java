/*
 * Gson deserializer that turns a comment response into one CommentBean. It reads success and
 * status first, and success then decides where message is read. On success, message is an object
 * whose comment fields are copied over. On failure, message is a plain string that is stored in
 * msg.
 */
package cn.sylatec.happycase.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CommentDeserializer implements JsonDeserializer<CommentBean> {

	@Override
	public CommentBean deserialize(JsonElement json, Type typeOfT,
	                               JsonDeserializationContext context) throws JsonParseException {
		CommentBean commentBean = new CommentBean();
		JsonObject item = json.getAsJsonObject();
		// success must be read before message, since it decides whether message is parsed as an
		// object or as a string; a missing success or status key makes get return null, which then
		// throws here.
		commentBean.success = item.get("success").getAsBoolean();
		commentBean.status = item.get("status").getAsInt();
		if (commentBean.success) {
			JsonObject message = item.get("message").getAsJsonObject();
			commentBean.body = message.get("body").getAsString();
			commentBean.name = message.get("name").getAsString();
			commentBean.userface = message.get("userface").getAsString();
			commentBean.created = message.get("created").getAsString();
			commentBean.nid = message.get("nid").getAsString();
			commentBean.pid = message.get("pid").getAsString();
			commentBean.cid = message.get("cid").getAsString();
			commentBean.praise_num = message.get("praise_num").getAsString();
		} else {
			commentBean.msg = item.get("message").getAsString();
		}
		return commentBean;
	}

}
