package com.jallavik.dbaccess.util;

import com.jallavik.dbaccess.UntypedDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CsvDBUploader {
    // each line becomes one row, its values mapped to the given field names by position
    public void upload(UntypedDAO dao, String[] fields, List<String> lines){
       List<Map<String,Object>> records= lines.stream().map(line -> {
            // split drops trailing empty strings, so "a,," gives one value; values stay Strings.
            String[] values = line.split(",");
            Map<String,Object> record= new HashMap<>();
            // Extra values are ignored, and missing ones leave their keys absent.
            for (int i = 0; i < Math.min(values.length, fields.length); i++) {
                record.put(fields[i],values[i]);
            }
            return record;
        }).collect(Collectors.toList());
        dao.batchInsert(records);
    }
}
