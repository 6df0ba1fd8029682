package com.mivivik.itsm.NLP;

import opennlp.tools.doccat.DoccatModel;

/**
 * The web application's one intent model of the quick-call templates: the document categorizer
 * that NLPService trains from the templates' utterances.
 */
public class NLPSingleton {

	private static final NLPSingleton INSTANCE = new NLPSingleton();

	private volatile DoccatModel model;

	private NLPSingleton() {
	}

	public static NLPSingleton getNLPSingletonInstance() {
		return INSTANCE;
	}

	public DoccatModel getModel() {
		return model;
	}

	public void setModel(DoccatModel model) {
		this.model = model;
	}
}
