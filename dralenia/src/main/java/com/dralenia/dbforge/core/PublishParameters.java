/*
 * Carries the NuGet feed address and its API key on top of the shared step parameters, with plain
 * getters and setters for both. The publish step logs this object's text form during validation,
 * so toString keeps the key out of that text.
 */
package com.dralenia.dbforge.core;

public class PublishParameters extends Parameters {
	public String nugetFeedUrl;
	public String nugetFeedApiKey;

	public String getNugetFeedUrl() {
		return nugetFeedUrl;
	}

	public void setNugetFeedUrl(String nugetFeedUrl) {
		this.nugetFeedUrl = nugetFeedUrl;
	}

	public String getNugetFeedApiKey() {
		return nugetFeedApiKey;
	}

	public void setNugetFeedApiKey(String nugetFeedApiKey) {
		this.nugetFeedApiKey = nugetFeedApiKey;
	}

	/**
	 * Wraps the base parameters' text between start and end banners, then adds the feed URL and
	 * always prints asterisks in place of the API key, whatever its value.
	 */
	@Override
	public String toString() {
		String paramsLineEnd = Constants.paramsLineEnd;
		String lineSeparator = Constants.lineSeparator;
		return new StringBuilder(lineSeparator)
			.append("================================")
			.append("PUBLISH params start")
			.append("================================")
			.append(lineSeparator)
			.append(super.toString())
			.append("param.nugetFeedUrl = \"").append(nugetFeedUrl).append(paramsLineEnd)
			.append("param.nugetFeedApiKey = \"").append("*****").append(paramsLineEnd)
			.append("================================")
			.append("PUBLISH params end")
			.append("================================")
			.append(lineSeparator)
			.toString();
	}
}
