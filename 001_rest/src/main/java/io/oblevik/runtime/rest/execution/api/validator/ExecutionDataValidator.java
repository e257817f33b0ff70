/*
 * Rejects malformed ExecutionData by throwing BadRequestExecption at the first problem found.
 * validate(ExecutionData) checks the optional context, then the optional version configuration,
 * then the required element list. Context properties are checked recursively through complexValue
 * and complexValues, and each needs a non-blank key. Error paths are built by chained Suppliers,
 * so they are formatted only when a check fails.
 */
package io.oblevik.runtime.rest.execution.api.validator;

import io.oblevik.runtime.rest.execution.api.dto.ContextProperty;
import io.oblevik.runtime.rest.execution.api.dto.EffectiveVersionConfigurationDto;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionContext;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionElementIdentifier;
import io.oblevik.runtime.rest.execution.api.dto.RegionVersionIdentifierDto;

import java.util.List;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class ExecutionDataValidator {

	public void validate(ExecutionData data) {
		if (data.getCtx() != null) {
			validate(data.getCtx());
		}
		if (data.getEffectiveVersionConfiguration() != null) {
			validate(data.getEffectiveVersionConfiguration());
		}

		List<ExecutionElementIdentifier> elements = data.getElements();
		// A null or empty list is rejected, but only after the context and version checks pass, so
		// their errors are reported first.
		if (elements == null || elements.isEmpty()) {
			throw new BadRequestExecption("Empty [elements] list. At least 1 element is required.");
		}

		elements.forEach(this::validate);
	}

	private void validate(ExecutionContext ctx) {

		List<ContextProperty> properties = ctx.getProperties();
		if (properties == null) {
			throw new BadRequestExecption("ctx.properties can not be null");
		}

		// MutableInt lets the lambda read the counter; the Supplier runs only when validateKey
		// throws and sees the current index, e.g. a blank key on the third property gives
		// ctx.properties[2].key is required.
		MutableInt index = new MutableInt();
		for (ContextProperty prop : properties) {
			validateKey(prop, () -> String.format("ctx.properties[%d]", index.intValue()));
			// Nested paths start from the property's key rather than ctx.properties[i], so a child
			// error reads like a[1].key is required.
			validate(prop, prop::getKey);
			index.increment();
		}
	}

	private void validateKey(ContextProperty prop, Supplier<String> path) {
		if (StringUtils.isBlank(prop.getKey())) {
			throw new BadRequestExecption(String.format("%s.key is required", path.get()));
		}
	}

	/**
	 * A property may carry both a single nested object and a list of them; each is checked on its
	 * own, recursing through validateKey and this method.
	 */
	private void validate(ContextProperty prop, Supplier<String> path) {

		if (prop.getComplexValue() != null) {
			validateCompoundValue(prop.getComplexValue(), path);
		}

		if (prop.getComplexValues() != null) {
			validateCollectionValue(prop.getComplexValues(), path);
		}
	}

	private void validateCompoundValue(List<ContextProperty> props, Supplier<String> path) {
		MutableInt index = new MutableInt();
		while (index.intValue() < props.size()) {
			ContextProperty cp = get(props, index);

			// A blank key at position 1 under parent a reports a[1].key; a valid child key b
			// extends the path to a.b for deeper levels.
			validateKey(cp, () -> String.format("%s[%s]", path.get(), index));
			validate(cp, () -> String.format("%s.%s", path.get(), cp.getKey()));

			index.increment();
		}
	}

	private void validateCollectionValue(List<List<ContextProperty>> coll, Supplier<String> path) {

		MutableInt i = new MutableInt();
		while (i.intValue() < coll.size()) {
			List<ContextProperty> list = get(coll, i);
			MutableInt j = new MutableInt();
			while (j.intValue() < list.size()) {
				ContextProperty cp = get(list, j);
				// Indices name the outer list, then the item, e.g. a[1][0].key; deeper paths keep
				// the outer index and add the key, as in a[1].b.
				validateKey(cp, () -> String.format("%s[%s][%s]", path.get(), i, j));
				validate(cp, () -> String.format("%s[%s].%s", path.get(), i, cp.getKey()));
				j.increment();
			}
			i.increment();
		}
	}

	private <T> T get(List<T> list, MutableInt index) {
		return list.get(index.intValue());
	}

	/**
	 * A null list of region versions is allowed; each entry present must have a version, a region
	 * identifier and a region code.
	 */
	private void validate(EffectiveVersionConfigurationDto conf) {
		if (conf.getRegionVersionIdentifier() != null) {
			for (RegionVersionIdentifierDto rv : conf.getRegionVersionIdentifier()) {
				validate(rv);
			}
		}
	}

	private void validate(RegionVersionIdentifierDto rv) {

		if (StringUtils.isBlank(rv.getVersion())) {
			throw new BadRequestExecption("[regionVersionIdentifier.version] is required");
		}

		if (rv.getRegionIdentifier() == null) {
			throw new BadRequestExecption("[regionVersionIdentifier.regionIdentifier] is required");
		}

		if (StringUtils.isBlank(rv.getRegionIdentifier().getRegionCode())) {
			throw new BadRequestExecption("[regionVersionIdentifier.regionIdentifier.regionCode] is required");
		}
	}

	private void validate(ExecutionElementIdentifier elementIdentifier) {
		if (StringUtils.isBlank(elementIdentifier.getCode())) {
			throw new BadRequestExecption("[elements.code] is required");
		}

		if (elementIdentifier.getType() == null) {
			throw new BadRequestExecption("[elements.type] is required");
		}
	}
}
