package com.pelnonor.core.component.staff.network;

import com.pelnonor.core.model.ResponseModel2;

import io.reactivex.p;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.a.l;
import retrofit2.a.o;
import retrofit2.a.q;
import retrofit2.a.r;

public interface StaffApi {

    /**
     * Each int goes out under the name beside it, type[1] to type[5], and tunes holds the image
     * parts keyed by part name.
     */
    @l
    @o(a = "/teacher_app/schedule/ustReplace")
    p<ResponseModel2> upLoadEditMusic(@q(a = "schedule_id") int scheduleId, @q(a = "type[1]") int mtype1, @q(a = "type[2]") int mtype2,@q(a = "type[3]") int mtype3,
                                                     @q(a = "type[4]") int mtype4, @q(a = "type[5]") int mtype5, @r Map<String, RequestBody> tunes);
}
