package com.mivivik.itsm.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.mivivik.itsm.NLP.NLPSingleton;

import opennlp.tools.doccat.DoccatFactory;
import opennlp.tools.doccat.DoccatModel;
import opennlp.tools.doccat.DocumentCategorizerME;
import opennlp.tools.doccat.DocumentSample;
import opennlp.tools.doccat.DocumentSampleStream;
import opennlp.tools.util.InputStreamFactory;
import opennlp.tools.util.ObjectStream;
import opennlp.tools.util.PlainTextByLineStream;
import opennlp.tools.util.TrainingParameters;

/**
 * Trains the quick-call templates' intent model. The training file utternaces.txt in the NLP folder
 * holds a line "intent utterance" a trained utterance (the intent one word: '_' doubled, spaces as
 * '_'). Given the list of all utterances with their template IDs (the file missing, or utterances
 * deleted), the file is written anew from it, a template's intent taken from the map of template
 * IDs to intents, else its ID; given none, the new lines (addContext) are added to the file. The
 * model trained from the file goes to the NLPSingleton and to intent-model.bin beside the file.
 * AddOrDeleteFlag: 1 utterances added, 2 utterances deleted.
 */
public class NLPService {

	private static final Log logger = LogFactory.getLog("ITSM.log");

	public static final String TRAINING_FILE = "utternaces.txt";
	public static final String MODEL_FILE = "intent-model.bin";

	public NLPService(NLPSingleton nlpSingleton, String path, List<Object[]> allUtterancesWithTemplateIdList, int addOrDeleteFlag, String addContext,
			Map<Integer, String> templateIdsWithIntentsMap) {
		File folder = new File(path);
		File training = new File(folder, TRAINING_FILE);
		try {
			folder.mkdirs();
			if (allUtterancesWithTemplateIdList != null) {
				List<String> lines = new ArrayList<>();
				for (Object[] utterance : allUtterancesWithTemplateIdList) {
					Integer templateId = (Integer) utterance[1];
					String intent = templateIdsWithIntentsMap != null && templateIdsWithIntentsMap.get(templateId) != null ? templateIdsWithIntentsMap.get(templateId) : String.valueOf(templateId);
					lines.add(intentText(intent) + " " + utterance[0]);
				}
				Files.write(training.toPath(), lines, StandardCharsets.UTF_8);
			} else if (addContext != null && !addContext.isEmpty()) {
				Files.write(training.toPath(), (addContext + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			nlpSingleton.setModel(train(training, new File(folder, MODEL_FILE)));
			logger.info("NLPService :: intent model trained from " + training + " (flag " + addOrDeleteFlag + ")");
		} catch (Exception e) {
			logger.error("NLPService :: (--Exception Caught--) training from " + training + " " + e.getMessage(), e);
		}
	}

	private static String intentText(String intent) {
		return intent.replace("_", "__").replace(" ", "_");
	}

	/** A model from the file's lines (null when it has none), also written to the model file. */
	static DoccatModel train(File training, File modelFile) throws IOException {
		if (!training.exists() || Files.readAllLines(training.toPath(), StandardCharsets.UTF_8).stream().noneMatch(l -> l.trim().contains(" ")))
			return null;
		InputStreamFactory input = () -> Files.newInputStream(training.toPath());
		TrainingParameters parameters = TrainingParameters.defaultParams();
		parameters.put(TrainingParameters.CUTOFF_PARAM, 0);
		parameters.put(TrainingParameters.ITERATIONS_PARAM, 100);
		DoccatModel model;
		try (ObjectStream<DocumentSample> samples = new DocumentSampleStream(new PlainTextByLineStream(input, StandardCharsets.UTF_8))) {
			model = DocumentCategorizerME.train("en", samples, parameters, new DoccatFactory());
		}
		try (OutputStream out = new FileOutputStream(modelFile)) {
			model.serialize(out);
		}
		return model;
	}
}
