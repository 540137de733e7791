/*
 * An empty class with no fields or methods, so instances carry no data.
 */
package com.sylefen.manager.exam.entity;

public class ExamFinishedEvent {

}
