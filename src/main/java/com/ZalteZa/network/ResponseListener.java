package com.ZalteZa.network;

/**
 * The model ResponseListener under the name HomePageFragment implements.
 */
public interface ResponseListener extends com.ZalteZa.model.ResponseListener {
}
