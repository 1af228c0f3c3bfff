#!/usr/bin/env python3
"""Recognition script that OCRRecognition.extractInfo runs as `python3 recognition.py <ordinal>`.

The ordinal is IdentifyRecognitionParams.RecognitionType's: 0 = ID card by path, 1 = ID card by
base64 image data, 2 = VAT invoice by path. Stdin holds data1, then a line separator and data2
when there is one. The OCR is done by the tesseract command (language chi_sim); the last stdout
line is the result: one JSON object with the fields found, or {"error": "..."}.
"""
import base64
import binascii
import json
import os
import re
import subprocess
import sys

FRONT = {
    'name': r'姓名[:：]?(.+)',
    'sex': r'性别[:：]?(.+?)(?:民族|$)',
    'nation': r'民族[:：]?(.+)',
    'birth': r'出生[:：]?(.+)',
}
BACK = {
    'authority': r'签发机关[:：]?(.+)',
    'validPeriod': r'有效期限[:：]?(.+)',
}
INVOICE = {
    'invoiceCode': r'发票代码[:：]?(\d+)',
    'invoiceNumber': r'发票号码[:：]?(\d+)',
    'date': r'开票日期[:：]?(.+)',
    'buyer': r'购买方.*?名称[:：]?(.+)',
    'seller': r'销售方.*?名称[:：]?(.+)',
    'total': r'小写\D*(\d+(?:\.\d+)?)',
}
ID_NUMBER = r'\d{17}[\dXx]'


class RecognitionError(Exception):
    pass


def ocr(path=None, data=None):
    """Returns the lines tesseract reads, each with its whitespace removed, blank ones left out."""
    if path is not None:
        if not os.path.isfile(path):
            raise RecognitionError('file not found: ' + path)
        source = path
    else:
        try:
            data = base64.b64decode(data, validate=True)
        except (binascii.Error, ValueError):
            raise RecognitionError('image data is not base64')
        source = 'stdin'
    try:
        proc = subprocess.run(['tesseract', source, 'stdout', '-l', 'chi_sim', '--psm', '6'],
                              input=data, capture_output=True)
    except OSError as e:
        raise RecognitionError('tesseract could not be run: %s' % e)
    if proc.returncode != 0:
        errors = proc.stderr.decode('utf-8', 'replace').strip().splitlines()
        raise RecognitionError('tesseract failed on %s: %s' % (path or 'the base64 image data',
                                                              errors[-1] if errors else proc.returncode))
    lines = (re.sub(r'\s+', '', l) for l in proc.stdout.decode('utf-8', 'replace').splitlines())
    return [l for l in lines if l]


def match(lines, patterns, result):
    for field, pattern in patterns.items():
        for line in lines:
            found = re.search(pattern, line)
            if found:
                result[field] = found.group(1)
                break


def identity_card(front, back, result):
    if front:
        match(front, FRONT, result)
        address = ''
        for line in front[next((i for i, l in enumerate(front) if '住址' in l), len(front)):]:
            if '公民身份号码' in line or re.search(ID_NUMBER, line):
                break
            address += re.sub(r'^.*?住址[:：]?', '', line)
        if address:
            result['address'] = address
        number = re.search(ID_NUMBER, ''.join(front))
        if number:
            result['idNumber'] = number.group(0).upper()
    if back:
        match(back, BACK, result)


def recognize(kind, data1, data2):
    result = {}
    if kind == '0':
        identity_card(data1 and ocr(path=data1), data2 and ocr(path=data2), result)
    elif kind == '1':
        identity_card(data1 and ocr(data=data1), data2 and ocr(data=data2), result)
    elif kind == '2':
        if data1:
            match(ocr(path=data1), INVOICE, result)
    else:
        raise RecognitionError('unknown type: ' + kind)
    return result


def main():
    text = sys.stdin.buffer.read().decode('utf-8')
    data1, _, data2 = text.partition('\n')
    try:
        result = recognize(sys.argv[1] if len(sys.argv) > 1 else '', data1.strip(), data2.strip())
    except RecognitionError as e:
        result = {'error': str(e)}
    sys.stdout.buffer.write((json.dumps(result, ensure_ascii=False) + '\n').encode('utf-8'))


if __name__ == '__main__':
    main()
