package com.pelnonor.uploadstaff2.model;

/**
 * One staff in the upload cart: its opern id, cover picture url and name.
 */
public class StaffCargoModel {
    public int id;
    public String url;
    public String name;
}
