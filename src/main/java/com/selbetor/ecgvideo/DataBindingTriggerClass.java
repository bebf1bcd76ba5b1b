package com.selbetor.ecgvideo;

/**
 * Dummy class used to trigger binding generation.
 */
public class DataBindingTriggerClass {
}
