package com.pelnonor.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonor.stub.BackendServer.Call;
import com.pelnonor.stub.BackendServer.Replies;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Log in by SMS or voice-call code (LoginApi): a fresh code per request, printed in the stand-in's log (no SMS
 * or call goes out), checked at sign-in, which opens a session (SESSION cookie) for the teacher of that phone.
 */
final class AuthEndpoints {
    /** How long a code stays valid: -Dstub.codeTtlSeconds, 5 minutes by default. */
    static final long TTL_MILLIS = Long.getLong("stub.codeTtlSeconds", 300) * 1000;
    private static final String MOBILE = "1[3-9]\\d{9}";

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** mobile -> the code last issued for it, and when it expires */
    private final Map<String, String[]> codes = new HashMap<>();

    private AuthEndpoints(BackendServer server) {
        this.server = server;
    }

    static AuthEndpoints register(BackendServer server) {
        AuthEndpoints auth = new AuthEndpoints(server);
        server.route("POST", "/teacher_app/auth/send_validate_code", auth::sendCode);
        server.route("POST", "/teacher_app/auth/signin", auth::signIn);
        return auth;
    }

    /** Form mobile, audio ("true" = read the code out in a voice call, "" = SMS). */
    private JsonElement sendCode(Call call) {
        String mobile = call.param("mobile");
        JsonObject refused = checkMobile(mobile);
        if (refused != null) return refused;
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + TTL_MILLIS)});
        boolean voice = "true".equals(call.param("audio"));
        server.print((voice ? "voice-call" : "SMS") + " code for " + mobile + ": " + code
                + " (valid " + TTL_MILLIS / 1000 + " s)");
        return Replies.ok();
    }

    /** Form mobile, code. Success: {teacher:{teacher_id,name,mobile,thumb,uuid}, errors:[]} and the session cookie. */
    private JsonElement signIn(Call call) {
        String mobile = call.param("mobile");
        JsonObject refused = checkMobile(mobile);
        if (refused != null) return refused;
        String[] issued = codes.get(mobile);
        if (issued == null || !issued[0].equals(call.param("code"))) {
            return Replies.error("code_wrong", "Wrong verification code");
        }
        if (System.currentTimeMillis() > Long.parseLong(issued[1])) {
            codes.remove(mobile);
            return Replies.error("code_expired", "The verification code has expired, please get a new one");
        }
        codes.remove(mobile);
        JsonObject teacher = server.store.find("teachers", "mobile", mobile);
        String teacherId = Store.text(teacher, "teacher_id");
        call.setCookie(BackendServer.SESSION_COOKIE + "=" + server.newSession(teacherId) + "; Path=/; HttpOnly; Secure");
        JsonObject info = new JsonObject();
        for (String key : new String[]{"teacher_id", "name", "mobile", "thumb", "uuid"}) {
            info.add(key, teacher.get(key));
        }
        JsonObject reply = Replies.ok();
        reply.add("teacher", info);
        return reply;
    }

    /** The code last issued for a phone (null if none is pending). */
    String issuedCode(String mobile) {
        String[] issued = codes.get(mobile);
        return issued == null ? null : issued[0];
    }

    private JsonObject checkMobile(String mobile) {
        if (mobile == null || !mobile.matches(MOBILE)) {
            return Replies.error("mobile_invalid", "Please enter a valid phone number");
        }
        if (server.store.find("teachers", "mobile", mobile) == null) {
            return Replies.error("mobile_not_registered", "This phone number is not registered as a teacher");
        }
        return null;
    }
}
