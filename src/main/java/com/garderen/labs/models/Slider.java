/*
 * One intro page: a title, a message and an optional image address that Glide loads.
 */
package com.garderen.labs.models;

public class Slider {

    public String title;
    public String message;
    public String image;

}
