package com.brirador.web.cameron;

/**
 * 
 * Interface for getting a single String from a TextModel.
 * 
 */

public interface ITextModel {
    /**
     * Implementations return all their content as one String.
     */
    public String getText();
}
