/*
 * Gson model for the teacher-info response. The top level holds an error list and one Teacher
 * record, and isSuccessful treats a missing or empty error list as success. Teacher maps each JSON
 * key onto a private field, nearly all kept as strings, including counts, rates and flags, plus
 * two string arrays and a Multimedia list. Many getters turn null into an empty string so callers
 * can show them directly, while the rest return the raw value and may return null. getThumb
 * resolves a relative image path against the image_service preference that
 * IndexPresenter.saveConfig writes, so its result depends on config having been saved first.
 */
package com.pelnonor.pandateacher.index.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.io.Serializable;
import java.util.List;

/**
 * Not Serializable itself; only the nested Teacher and Multimedia classes are.
 */
public class TeacherFullModel {
  /**
   * Null when the key is absent from the response; isSuccessful treats that the same as an empty
   * list.
   */
  @SerializedName("errors") private List<ErrorsModel> errors;
  /**
   * Returned without any check, so it is null when the response has no data key.
   */
  @SerializedName("data") private Teacher data;

  public Teacher getData() {
    return this.data;
  }

  public List<ErrorsModel> getErrors() {
    return this.errors;
  }

  /**
   * Example: errors absent or [] gives true, and one ErrorsModel gives false, whatever data holds.
   */
  public boolean isSuccessful() {
    return this.errors == null || this.errors.isEmpty();
  }

  /**
   * Implements Serializable so a Teacher, with its Multimedia elements, can go through Java
   * serialization. Numeric-looking values such as rate or teach_count stay strings, and callers
   * must parse them.
   */
  public static class Teacher implements Serializable {
    @SerializedName("teacher_id") private String teacher_id;
    @SerializedName("mobile") private String mobile;
    @SerializedName("name") private String name;
    @SerializedName("teacher_name") private String teacher_name;
    @SerializedName("gender") private String gender;
    @SerializedName("thumb") private String thumb;
    @SerializedName("description") private String description;
    @SerializedName("weixin_openid") private String weixin_openid;
    @SerializedName("level") private String level;
    @SerializedName("active") private String active;
    @SerializedName("zoom_account") private String zoom_account;
    @SerializedName("zoom_pwd") private String zoom_pwd;
    @SerializedName("zoom_roomid") private String zoom_roomid;
    @SerializedName("school_id") private String school_id;
    @SerializedName("rate") private String rate;
    @SerializedName("rate_count") private String rate_count;
    @SerializedName("teach_count") private String teach_count;
    /**
     * Arrives as one string, unlike auth_tags and file, which Gson fills as arrays.
     */
    @SerializedName("tags") private String tags;
    @SerializedName("im_token") private String im_token;
    @SerializedName("star_level") private String star_level;
    @SerializedName("type") private String type;
    @SerializedName("interview") private String interview;
    @SerializedName("start_y") private String start_y;
    @SerializedName("province_code") private String province_code;
    @SerializedName("province_name") private String province_name;
    @SerializedName("city_name") private String city_name;
    @SerializedName("city_code") private String city_code;
    @SerializedName("college") private String college;
    @SerializedName("college_id") private String college_id;
    @SerializedName("is_graduate") private String is_graduate;
    @SerializedName("major") private String major;
    @SerializedName("admin_id") private String admin_id;
    @SerializedName("learn_start_year") private String learn_start_year;
    @SerializedName("music_level") private String music_level;
    @SerializedName("radio") private String radio;
    @SerializedName("entry_time") private String entry_time;
    @SerializedName("is_quality") private String is_quality;
    @SerializedName("is_agent") private String is_agent;
    @SerializedName("recommend") private String recommend;
    @SerializedName("auth_tags") private String[] auth_tags;
    @SerializedName("educational_experience") private String educational_experience;
    @SerializedName("teaching_style") private String teaching_style;
    @SerializedName("award_winning") private String award_winning;
    @SerializedName("teaching_results") private String teaching_results;
    @SerializedName("file") private String[] file;
    /**
     * The Java name differs from the JSON key: the list is read from teacher_brief_introduction.
     */
    @SerializedName("teacher_brief_introduction") private List<Multimedia> multimedia;

    public List<Multimedia> getMultimedia() {
      return multimedia;
    }

    public void setFile(String[] file) {
      this.file = file;
    }

    public String[] getFile() {
      return this.file;
    }

    /**
     * Null-normalizing getter: after setRadio(null), getRadio() yields an empty string, never
     * null. The other getters below that compare with null follow the same pattern.
     */
    public String getRadio() {
      return this.radio == null ? "" : this.radio;
    }

    public void setRadio(String radio) {
      this.radio = radio;
    }

    public String getTeacherId() {
      return this.teacher_id;
    }

    public String getMobile() {
      return this.mobile;
    }

    public String getName() {
      return this.name == null ? "" : this.name;
    }

    public void setName(String name) {
      this.name = name;
    }

    /**
     * name and teacher_name are separate JSON keys, and only getName replaces null with an empty
     * string.
     */
    public String getTeacherName() {
      return this.teacher_name;
    }

    public String getGender() {
      return this.gender == null ? "" : this.gender;
    }

    public void setGender(String gender) {
      this.gender = gender;
    }

    /**
     * Example: thumb "img/a.png" with image_service "P" gives "Pimg/a.png", joined with no
     * separator added. A thumb starting with "http", and so also "https", is returned unchanged.
     */
    public String getThumb() {
      // A null or empty thumb returns here, before preferences are read, so the result is never a
      // bare image_service value.
      if (TextUtils.isEmpty(this.thumb)) {
        return "";
      }
      if (this.thumb.startsWith("http")) {
        return this.thumb;
      } else {
        String imageService =
            (String) PreferenceUtils.get(LibBaseApplication.getContext(), "image_service", "");
        return imageService + this.thumb;
      }
    }

    public void setThumb(String thumb) {
      this.thumb = thumb;
    }

    public String getDescription() {
      return this.description;
    }

    public String getWXOpenid() {
      return this.weixin_openid;
    }

    public String getLevel() {
      return level;
    }

    public String getActive() {
      return active;
    }

    public String getZoomAccount() {
      return zoom_account;
    }

    public String getZoomPwd() {
      return zoom_pwd;
    }

    public String getZoomRoomId() {
      return zoom_roomid;
    }

    public String getSchoolId() {
      return school_id;
    }

    public String getRate() {
      return rate;
    }

    public String getRateCount() {
      return rate_count;
    }

    public String getTeachCount() {
      return teach_count;
    }

    public String getTags() {
      return tags;
    }

    public String getImToken() {
      return im_token;
    }

    /**
     * Backed by the start_y key; getLearnYear reads the separate learn_start_year key.
     */
    public String getStartYear() {
      return start_y == null ? "" : start_y;
    }

    public void setStartYear(String startYear) {
      this.start_y = startYear;
    }

    public String getProvinceCode() {
      return province_code == null ? "" : province_code;
    }

    public void setProvinceCode(String provinceCode) {
      this.province_code = provinceCode;
    }

    /**
     * Unlike getProvinceCode, returns null when the key was missing; getCityName behaves the same
     * way.
     */
    public String getProvinceName() {
      return province_name;
    }

    public void setProvinceName(String provinceName) {
      this.province_name = provinceName;
    }

    public String getCityName() {
      return city_name;
    }

    public void setCityName(String cityName) {
      this.city_name = cityName;
    }

    public String getCityCode() {
      return city_code == null ? "" : city_code;
    }

    public void setCityCode(String cityCode) {
      this.city_code = cityCode;
    }

    public String getCollege() {
      return college == null ? "" : college;
    }

    public void setCollege(String college) {
      this.college = college;
    }

    public String getCollegeId() {
      return college_id;
    }

    public String getMajor() {
      return major == null ? "" : major;
    }

    public void setMajor(String major) {
      this.major = major;
    }

    public String getIsGraduate() {
      return is_graduate == null ? "" : is_graduate;
    }

    public void setIsGraduate(String isGraduate) {
      this.is_graduate = isGraduate;
    }

    public String getLearnYear() {
      return learn_start_year == null ? "" : learn_start_year;
    }

    public void setLearnYear(String learnYear) {
      this.learn_start_year = learnYear;
    }

    public String getMusicLevel() {
      return music_level == null ? "" : music_level;
    }

    public void setMusicLevel(String musicLevel) {
      this.music_level = musicLevel;
    }

    public String getInterview() {
      return interview;
    }

    public String getType() {
      return type;
    }

    public String getStarLevel() {
      return star_level;
    }

    public String getAdminId() {
      return admin_id;
    }

    /**
     * Reads the nickname field declared at the end of the class; field order has no effect on Gson
     * mapping.
     */
    public String getNickname() {
      return nickname;
    }

    public String getIsAgent() {
      return is_agent;
    }

    /**
     * Returns the is_quality value.
     */
    public String getIsGuality() {
      return is_quality;
    }

    public String getEntryTime() {
      return entry_time;
    }

    public String getRecommend() {
      return recommend;
    }

    /**
     * Returns the array Gson built, not a copy, so changes made by a caller alter this Teacher; it
     * is null if the key was absent.
     */
    public String[] getAuthTags() {
      return auth_tags;
    }

    public String getEducational() {
      return educational_experience == null ? "" : educational_experience;
    }

    public void setEducationalExperience (String experience) {
      this.educational_experience = experience;
    }

    public String getTeachingStyle() {
      return teaching_style == null ? "" : teaching_style;
    }

    public void setTeachingStyle(String teachingStyle) {
      this.teaching_style = teachingStyle;
    }

    public String getAward() {
      return award_winning == null ? "" : award_winning;
    }

    public void setAwardWinning(String award) {
      this.award_winning = award;
    }

    public String getTeachingResults() {
      return teaching_results == null ? "" : teaching_results;
    }

    public void setTeachingResult(String teachingResult) {
      this.teaching_results = teachingResult;
    }

    @SerializedName("nickname") private String nickname;

  }

  /**
   * One entry of the teacher_brief_introduction list. Its values are exposed raw, and only url can
   * be replaced.
   */
  public static class Multimedia implements Serializable {

    @SerializedName("id") private String id;
    /**
     * Bound to the teacher_id key and exposed through getuId.
     */
    @SerializedName("teacher_id") private String uId;
    @SerializedName("type") private String type;
    @SerializedName("url") private String url;

    public String getId() {
      return id;
    }

    public String getuId() {
      return uId;
    }


    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public String getType() {
      return type;
    }
  }
}
