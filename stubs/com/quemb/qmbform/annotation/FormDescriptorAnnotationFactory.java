// Stand-in for QMBForm's FormDescriptorAnnotationFactory: builds a form from a model's @FormElement fields.
package com.quemb.qmbform.annotation;

import android.content.Context;

import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FormDescriptorAnnotationFactory {

    private final Context mContext;

    public FormDescriptorAnnotationFactory(Context context) {
        mContext = context;
    }

    /**
     * One row per annotated field, valued from the model, in sortId order (ties keep the list order).
     * Fields sharing a section resource share a section titled with it, in order of first use.
     */
    public FormDescriptor createFormDescriptorFromFields(ArrayList<Field> fields, Object model) {
        ArrayList<Field> sorted = new ArrayList<>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(FormElement.class)) {
                sorted.add(field);
            }
        }
        Collections.sort(sorted, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return Integer.compare(a.getAnnotation(FormElement.class).sortId(), b.getAnnotation(FormElement.class).sortId());
            }
        });

        FormDescriptor formDescriptor = FormDescriptor.newInstance();
        for (Field field : sorted) {
            int sectionId = field.getAnnotation(FormElement.class).section();
            String title = sectionId != 0 ? mContext.getString(sectionId) : null;
            SectionDescriptor section = formDescriptor.getSectionDescriptorWithTag(String.valueOf(sectionId));
            if (section == null) {
                section = SectionDescriptor.newInstance(String.valueOf(sectionId), title);
                formDescriptor.addSection(section);
            }
            try {
                field.setAccessible(true);
                section.addRow(RowDescriptor.newInstanceFromAnnotatedField(field, new Value<>(field.get(model)), mContext));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(field.getName(), e);
            }
        }
        return formDescriptor;
    }
}
