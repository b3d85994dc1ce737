/*
 * Field-less marker event, posted sticky by IndexPresenter when an open-class-record push arrives.
 */
package com.pelnonor.pandateacher.index.model;

public class OpenClassRecordEvent {
}
